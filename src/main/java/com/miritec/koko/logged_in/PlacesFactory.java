/*
 * Exposes places as a Flowable of PlaceEntity lists by handing the PlaceRepository from its
 * provider to the module's providePlacesObservable. The factory holds no state beyond the module
 * and the provider. It resolves the repository on every get and throws NullPointerException if the
 * module returns null.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Provider;

public final class PlacesFactory
        implements Factory<Flowable<List<PlaceEntity>>> {
    private final LoggedInModule module;

    private final Provider<PlaceRepository> placeStoreProvider;

    public PlacesFactory(LoggedInModule module, Provider<PlaceRepository> placeStoreProvider) {
        assert module != null;
        this.module = module;
        assert placeStoreProvider != null;
        this.placeStoreProvider = placeStoreProvider;
    }

    @Override
    public Flowable<List<PlaceEntity>> get() {
        // Only the stream reference is checked; what the stream emits, empty lists included, is
        // not inspected here.
        return Preconditions.checkNotNull(
                module.providePlacesObservable(
                        placeStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Flowable<List<PlaceEntity>>> create(
            LoggedInModule module,
            Provider<PlaceRepository> placeStoreProvider) {
        return new PlacesFactory(module, placeStoreProvider);
    }
}
