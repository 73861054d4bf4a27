/*
 * Returns a new, unstarted HandlerThread named for the shared circle store on each call.
 */
package com.miritec.model_store.base.di;

import android.os.HandlerThread;

public class CircleStoreModule {
    HandlerThread createHandlerThread() {
        return new HandlerThread("SharedCircleRealmStore");
    }
}
