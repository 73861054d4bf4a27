/*
 * Produces an OptionsMapPresenter on each get() from an Application, a surface presenter and a
 * MapPresenter, each taken from its provider and passed to MapModule.provideOptionsPresenter.
 * Whichever base presenter is passed becomes the one the surface presenter calls into, replacing
 * any earlier link.
 */
package com.miritec.koko.map;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OptionsMapPresenterFactory implements Factory<OptionsMapPresenter<MapPresenter>> {
    private final MapModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<MapPresenter2<MapView2>> presenterProvider;
    private final Provider<MapPresenter> basePresenterProvider;

    @Override
    public OptionsMapPresenter<MapPresenter> get() {
        // Providers are called in the order application, surface presenter, base presenter. If the
        // base presenter provider builds a MapPresenter around the same surface presenter, that
        // constructor links them first, and the options presenter then sets the same link again. A
        // null result throws NullPointerException.
        return Preconditions.checkNotNull(
                module.provideOptionsPresenter(applicationProvider.get(), presenterProvider.get(), basePresenterProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public OptionsMapPresenterFactory(MapModule module,
                                      Provider<Application> applicationProvider,
                                      Provider<MapPresenter2<MapView2>> presenterProvider,
                                      Provider<MapPresenter> basePresenterProvider) {
        // The null checks run only when assertions are enabled; otherwise a null is stored and
        // fails at the first get().
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert basePresenterProvider != null;
        this.basePresenterProvider = basePresenterProvider;
    }

    public static Factory<OptionsMapPresenter<MapPresenter>> create(MapModule module,
                                                                    Provider<Application> applicationProvider,
                                                                    Provider<MapPresenter2<MapView2>> presenterProvider,
                                                                    Provider<MapPresenter> basePresenterProvider) {
        // Takes the same arguments in the same order as the constructor and returns the Factory
        // interface type.
        return new OptionsMapPresenterFactory(module, applicationProvider, presenterProvider, basePresenterProvider);
    }
}
