/*
 * Supplies the PlacesHomeInteractor held by a PlacesHomeProviderModule to the dependency graph;
 * get() reads the module's field and throws rather than hand back null.
 */
package com.miritec.koko.places.home;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlacesHomeInteractorFactory implements Factory<PlacesHomeInteractor> {
    private final PlacesHomeProviderModule module;

    public PlacesHomeInteractorFactory(PlacesHomeProviderModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PlacesHomeInteractor get() {
        return this.provideInteractor();
    }

    public PlacesHomeInteractor provideInteractor() {
        // getInteractor only returns a value once the module's provideRouter has run, so asking
        // for the interactor earlier throws NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PlacesHomeInteractor> create(PlacesHomeProviderModule module) {
        return new PlacesHomeInteractorFactory(module);
    }
}
