/*
 * Creates the CrashStatsUtil from a ModelStore. get resolves the ModelStore provider, passes the
 * value to the module's provideCrashStatsUtil, and throws NullPointerException if the module
 * returns null.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.ModelStore;
import com.miritec.safety.model_store.util.CrashStatsUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CrashStatsUtilFactory implements Factory<CrashStatsUtil> {
    private final LoggedInModule module;

    private final Provider<ModelStore> modelStoreProvider;

    public CrashStatsUtilFactory(
            LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
        assert module != null;
        this.module = module;
        assert modelStoreProvider != null;
        this.modelStoreProvider = modelStoreProvider;
    }

    @Override
    public CrashStatsUtil get() {
        // CircleStoreFactory2 takes the same ModelStore provider type, so whether both factories
        // see one shared ModelStore depends on the providers they are given.
        return Preconditions.checkNotNull(
                module.provideCrashStatsUtil(modelStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CrashStatsUtil> create(
            LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
        return new CrashStatsUtilFactory(module, modelStoreProvider);
    }
}
