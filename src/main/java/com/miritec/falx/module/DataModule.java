/*
 * Creates a new DataService on every provideData call.
 */
package com.miritec.falx.module;

import com.miritec.falx.data.DataService;

public class DataModule {


    DataService provideData() {
        return new DataService();
    }

}
