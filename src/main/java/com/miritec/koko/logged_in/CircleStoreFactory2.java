/*
 * Builds a CircleRepository from a ModelStore. get resolves the ModelStore provider, hands the
 * value to the module's provideCircleListStore, and turns a null result into a
 * NullPointerException with the fixed message.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.repository.CircleRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CircleStoreFactory2 implements Factory<CircleRepository> {
    private final LoggedInModule module;

    private final Provider<ModelStore> modelStoreProvider;

    public CircleStoreFactory2(LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
        assert module != null;
        this.module = module;
        assert modelStoreProvider != null;
        this.modelStoreProvider = modelStoreProvider;
    }

    @Override
    public CircleRepository get() {
        // The ModelStore is looked up here rather than in the constructor, so creating this
        // factory does not require a ModelStore to exist yet.
        return Preconditions.checkNotNull(
                module.provideCircleListStore(modelStoreProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point equivalent to the constructor, with the same non-null expectations on
     * both arguments.
     */
    public static Factory<CircleRepository> create(
            LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
        return new CircleStoreFactory2(module, modelStoreProvider);
    }
}
