/*
 * Creates each MemberRealmStore on the handlerThread field, which the constructor asks
 * CircleStoreHolder to inject; until that field is set, createStore passes null.
 */
package com.miritec.model_store.member;

import android.os.HandlerThread;

import com.miritec.model_store.base.di.CircleStoreHolder;

public class MemberStoreProvider {
    HandlerThread handlerThread;

    public MemberStoreProvider() {
        CircleStoreHolder.getInstance().injectLocalStore(this);
    }

    public MemberRealmStore createStore() {
        return new MemberRealmStore(handlerThread);
    }
}
