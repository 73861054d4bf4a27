/*
 * Creates a RemoteApiClient from an Android Context via LoggedInModule.provideRemoteStoreConfig.
 * That client type is the input of NetworkStatusFactory and of the remote API factory, so both can
 * draw on this one. Each get() fetches the Context and calls the module again.
 */
package com.miritec.koko.logged_in;

import android.content.Context;

import com.miritec.model_store.base.remotestore.RemoteApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteStoreFactory implements Factory<RemoteApiClient> {
    private final LoggedInModule module;
    private final Provider<Context> contextProvider;

    public RemoteStoreFactory(LoggedInModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public RemoteApiClient get() {
        return provideRemoteStore();
    }

    public RemoteApiClient provideRemoteStore() {
        // A null client from the module raises NullPointerException here.
        return Preconditions.checkNotNull(
                module.provideRemoteStoreConfig(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<RemoteApiClient> create(LoggedInModule module, Provider<Context> contextProvider) {
        return new RemoteStoreFactory(module, contextProvider);
    }
}
