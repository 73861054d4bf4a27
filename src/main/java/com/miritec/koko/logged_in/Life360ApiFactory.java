/*
 * Derives this factory's API type from a RemoteApiClient through the module's matching provide
 * method; RemoteStoreFactory produces the RemoteApiClient type and MqttStoreFactory takes this
 * output type as an input. Each get() asks the provider and the module again.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class Life360ApiFactory implements Factory<Life360Api> {
    private final LoggedInModule module;
    private final Provider<RemoteApiClient> remoteStoreProvider;

    public Life360ApiFactory(LoggedInModule module, Provider<RemoteApiClient> remoteStoreProvider) {
        assert module != null;
        this.module = module;
        assert remoteStoreProvider != null;
        this.remoteStoreProvider = remoteStoreProvider;
    }

    @Override
    public Life360Api get() {
        return provideLife360Api();
    }

    public Life360Api provideLife360Api() {
        // A null return from the module is turned into a NullPointerException carrying the message
        // below.
        return Preconditions.checkNotNull(
                module.provideLife360Api(remoteStoreProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<Life360Api> create(
            LoggedInModule module, Provider<RemoteApiClient> remoteStoreProvider) {
        return new Life360ApiFactory(module, remoteStoreProvider);
    }
}
