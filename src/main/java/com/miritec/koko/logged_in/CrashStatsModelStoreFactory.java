/*
 * Combines the local and remote crash statistics stores into a CrashStatsModelStore. get resolves
 * the CrashStatsLocalStore provider, then the CrashStatsRemoteStore provider, and passes both
 * values to the module's provideCrashStatsStore. A null result from the module is rejected with
 * NullPointerException.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.model_store.crash_stats.CrashStatsLocalStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsModelStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsRemoteStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CrashStatsModelStoreFactory
        implements Factory<CrashStatsModelStore> {
    private final LoggedInModule module;

    private final Provider<CrashStatsLocalStore> localStatsStoreProvider;

    private final Provider<CrashStatsRemoteStore> remoteStatsStoreProvider;

    public CrashStatsModelStoreFactory(
            LoggedInModule module,
            Provider<CrashStatsLocalStore> localStatsStoreProvider,
            Provider<CrashStatsRemoteStore> remoteStatsStoreProvider) {
        assert module != null;
        this.module = module;
        assert localStatsStoreProvider != null;
        this.localStatsStoreProvider = localStatsStoreProvider;
        assert remoteStatsStoreProvider != null;
        this.remoteStatsStoreProvider = remoteStatsStoreProvider;
    }

    @Override
    public CrashStatsModelStore get() {
        // The local store is resolved before the remote one because arguments are evaluated left
        // to right, so an exception from the local provider means the remote provider is never
        // called.
        return Preconditions.checkNotNull(
                module.provideCrashStatsStore(
                        localStatsStoreProvider.get(), remoteStatsStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Takes the providers in the same local-then-remote order as the constructor; their types
     * differ, so swapping them does not compile.
     */
    public static Factory<CrashStatsModelStore> create(
            LoggedInModule module,
            Provider<CrashStatsLocalStore> localStatsStoreProvider,
            Provider<CrashStatsRemoteStore> remoteStatsStoreProvider) {
        return new CrashStatsModelStoreFactory(
                module, localStatsStoreProvider, remoteStatsStoreProvider);
    }
}
