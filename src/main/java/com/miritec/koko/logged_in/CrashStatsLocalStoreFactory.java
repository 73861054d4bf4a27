/*
 * Hands out the CrashStatsLocalStore made by the module's no-argument provideCrashStatsLocalStore,
 * and turns a null from the module into a NullPointerException.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.model_store.crash_stats.CrashStatsLocalStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CrashStatsLocalStoreFactory
        implements Factory<CrashStatsLocalStore> {
    private final LoggedInModule module;

    public CrashStatsLocalStoreFactory(LoggedInModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public CrashStatsLocalStore get() {
        // Nothing is cached, so each get call asks the module again.
        return Preconditions.checkNotNull(
                module.provideCrashStatsLocalStore(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CrashStatsLocalStore> create(LoggedInModule module) {
        return new CrashStatsLocalStoreFactory(module);
    }
}
