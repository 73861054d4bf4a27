/*
 * Supplies a MemberRepository for injection by passing a ModelStore and a
 * ReverseGeocodeRepository, each drawn from its provider, to
 * LoggedInModule.provideCircleRepository. No instance is kept, so every get() builds through the
 * module again, and a null result becomes a NullPointerException.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.repository.ReverseGeocodeRepository;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CircleStoreFactory implements Factory<MemberRepository> {
    private final LoggedInModule module;
    private final Provider<ModelStore> modelStoreProvider;
    private final Provider<ReverseGeocodeRepository> circleSourceProvider;

    public CircleStoreFactory(
            LoggedInModule module,
            Provider<ModelStore> modelStoreProvider,
            Provider<ReverseGeocodeRepository> circleSourceProvider) {
        // These null checks are Java asserts, so they only run when assertions are enabled;
        // without that, a null provider is stored as is.
        assert module != null;
        this.module = module;
        assert modelStoreProvider != null;
        this.modelStoreProvider = modelStoreProvider;
        assert circleSourceProvider != null;
        this.circleSourceProvider = circleSourceProvider;
    }

    @Override
    public MemberRepository get() {
        return provideCircleStore();
    }

    public MemberRepository provideCircleStore() {
        // Both providers are queried on each call, the model store first, since Java evaluates
        // arguments left to right.
        return Preconditions.checkNotNull(
                module.provideCircleRepository(modelStoreProvider.get(), circleSourceProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<MemberRepository> create(
            LoggedInModule module,
            Provider<ModelStore> modelStoreProvider,
            Provider<ReverseGeocodeRepository> circleSourceProvider) {
        return new CircleStoreFactory(module, modelStoreProvider, circleSourceProvider);
    }
}
