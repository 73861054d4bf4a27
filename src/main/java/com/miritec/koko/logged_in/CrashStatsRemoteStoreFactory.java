/*
 * Supplies a CrashStatsRemoteStore built by the module's provideCrashStatsRemoteStore from a
 * SafetyApi instance. The SafetyApi is requested from its provider only inside get, so each call
 * resolves it again before handing it to the module. A null store from the module causes a
 * NullPointerException.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.api.SafetyApi;
import com.miritec.safety.model_store.crash_stats.CrashStatsRemoteStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CrashStatsRemoteStoreFactory
        implements Factory<CrashStatsRemoteStore> {
    private final LoggedInModule module;

    private final Provider<SafetyApi> safetyApiProvider;

    public CrashStatsRemoteStoreFactory(
            LoggedInModule module, Provider<SafetyApi> safetyApiProvider) {
        // These assert checks run only with assertions enabled; without them, a null argument
        // surfaces as a NullPointerException on the first get.
        assert module != null;
        this.module = module;
        assert safetyApiProvider != null;
        this.safetyApiProvider = safetyApiProvider;
    }

    @Override
    public CrashStatsRemoteStore get() {
        return Preconditions.checkNotNull(
                module.provideCrashStatsRemoteStore(
                        safetyApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CrashStatsRemoteStore> create(
            LoggedInModule module, Provider<SafetyApi> safetyApiProvider) {
        return new CrashStatsRemoteStoreFactory(module, safetyApiProvider);
    }
}
