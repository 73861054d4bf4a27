/*
 * Returns a new DefaultRepository as the Repository on every call.
 */
package com.miritec.falx.module;

import com.miritec.falx.data.DefaultRepository;
import com.miritec.falx.data.Repository;

public class RepositoryModule {


    Repository provideRepository() {
        return new DefaultRepository();
    }

}
