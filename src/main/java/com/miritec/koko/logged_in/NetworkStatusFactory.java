/*
 * Each get() obtains a RemoteApiClient from its provider, which RemoteStoreFactory can fill since
 * it returns that type, and hands it to LoggedInModule.provideNetworkStatus. The factory keeps
 * only the module and the provider, so every call yields whatever the module returns at that
 * moment, and a null Observable is refused.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.core.network.NetworkManager;
import com.miritec.model_store.base.remotestore.RemoteApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the io.reactivex.Observable stream of NetworkManager.Status from a RemoteApiClient. The type
 * matches the networkStatus input of LoggedInDependenciesFactory.
 */
public final class NetworkStatusFactory implements Factory<io.reactivex.Observable<NetworkManager.Status>> {
    private final LoggedInModule module;
    private final Provider<RemoteApiClient> remoteStoreProvider;

    /**
     * The asserts check both arguments only when assertions are enabled.
     */
    public NetworkStatusFactory(LoggedInModule module, Provider<RemoteApiClient> remoteStoreProvider) {
        assert module != null;
        this.module = module;
        assert remoteStoreProvider != null;
        this.remoteStoreProvider = remoteStoreProvider;
    }

    @Override
    public io.reactivex.Observable<NetworkManager.Status> get() {
        return provideNetworkStatus();
    }

    public io.reactivex.Observable<NetworkManager.Status> provideNetworkStatus() {
        // Preconditions.checkNotNull throws NullPointerException with this message on a null
        // stream.
        return Preconditions.checkNotNull(
                module.provideNetworkStatus(remoteStoreProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<io.reactivex.Observable<NetworkManager.Status>> create(LoggedInModule module, Provider<RemoteApiClient> remoteStoreProvider) {
        return new NetworkStatusFactory(module, remoteStoreProvider);
    }
}
