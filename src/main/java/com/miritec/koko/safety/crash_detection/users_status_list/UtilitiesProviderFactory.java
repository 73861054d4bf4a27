/*
 * Supplies a DriverBehaviorRepository for Dagger. Each get() reads the RemoteApiClient provider
 * and passes the client to UsersStatusListModule.provideUtilities, so every call yields a new
 * repository.
 */
package com.miritec.koko.safety.crash_detection.users_status_list;

import com.miritec.koko.utilities.DriverBehaviorRepository;
import com.miritec.model_store.base.remotestore.RemoteApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UtilitiesProviderFactory implements Factory<DriverBehaviorRepository> {
    private final UsersStatusListModule module;
    private final Provider<RemoteApiClient> remoteStoreProvider;

    public UtilitiesProviderFactory(UsersStatusListModule module, Provider<RemoteApiClient> remoteStoreProvider) {
        // Java asserts, checked only when assertions are enabled.
        assert module != null;
        this.module = module;
        assert remoteStoreProvider != null;
        this.remoteStoreProvider = remoteStoreProvider;
    }

    /**
     * A null result from provideUtilities makes checkNotNull throw a NullPointerException with the
     * message below.
     */
    @Override
    public DriverBehaviorRepository get() {
        return Preconditions.checkNotNull(
                module.provideUtilities(remoteStoreProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DriverBehaviorRepository> create(UsersStatusListModule module, Provider<RemoteApiClient> remoteStoreProvider) {
        return new UtilitiesProviderFactory(module, remoteStoreProvider);
    }
}
