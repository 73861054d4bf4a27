/*
 * Supplies PlacesHomePresenter instances to the dependency graph from a PlacesHomeProviderModule.
 */
package com.miritec.koko.places.home;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PresenterFactory implements Factory<PlacesHomePresenter> {
    private final PlacesHomeProviderModule module;

    public PresenterFactory(PlacesHomeProviderModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PlacesHomePresenter get() {
        return this.providePresenter();
    }

    /**
     * The module builds a new presenter on each call, so every get() returns a distinct instance;
     * a null result would throw NullPointerException with this message.
     */
    public PlacesHomePresenter providePresenter() {
        return Preconditions.checkNotNull(this.module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PlacesHomePresenter> create(PlacesHomeProviderModule module) {
        return new PresenterFactory(module);
    }
}
