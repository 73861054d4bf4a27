/*
 * Dagger members injector that sets CircleStoreFactory's thread field from a Provider; a null
 * instance throws NullPointerException, and the constructor's assert checks the provider only when
 * assertions are enabled.
 */
package com.miritec.model_store.circle;

import android.os.HandlerThread;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CircleStoreFactoryInjector implements MembersInjector<CircleStoreFactory> {

    private final Provider<HandlerThread> threadProvider;

    public CircleStoreFactoryInjector(Provider<HandlerThread> threadProvider) {
        assert threadProvider != null;
        this.threadProvider = threadProvider;
    }

    public static MembersInjector<CircleStoreFactory> create(Provider<HandlerThread> threadProvider) {
        return new CircleStoreFactoryInjector(threadProvider);
    }

    @Override
    public void injectMembers(CircleStoreFactory instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider's get is called on every injection.
        instance.thread = threadProvider.get();
    }
}
