/*
 * Builds CircleRealmStore instances on a HandlerThread that the holder injects during
 * construction.
 */
package com.miritec.model_store.circle;

import android.os.HandlerThread;

import com.miritec.model_store.base.di.CircleStoreHolder;

public class CircleStoreFactory {

    HandlerThread thread;

    public CircleStoreFactory() {
        CircleStoreHolder.getInstance().injectCircleStore(this);
    }

    public CircleRealmStore createRealmStore() {
        return new CircleRealmStore(thread);
    }

}
