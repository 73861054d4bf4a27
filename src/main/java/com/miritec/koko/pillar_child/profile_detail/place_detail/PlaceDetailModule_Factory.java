/*
 * Dagger members injector for PlaceDetailModule. It stores providers for the router, presenter and
 * interactor, and on injectMembers assigns one value from each provider to the module's
 * package-private fields.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaceDetailModule_Factory implements MembersInjector<PlaceDetailModule> {
    private final Provider<PlaceDetailRouter> routerProvider;

    private final Provider<PlaceDetailPresenter> presenterProvider;

    private final Provider<PlaceDetailInteractor> interactorProvider;

    public PlaceDetailModule_Factory(
            Provider<PlaceDetailRouter> routerProvider,
            Provider<PlaceDetailPresenter> presenterProvider,
            Provider<PlaceDetailInteractor> interactorProvider) {
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    @Override
    public void injectMembers(PlaceDetailModule instance) {
        // Rejects null up front; otherwise the field writes below would fail with a less specific
        // error.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fetched in router, presenter, interactor order. Each get() returns whatever its provider
        // yields, so the code here does not show whether these are shared instances.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
        instance.interactor = interactorProvider.get();
    }

    public static MembersInjector<PlaceDetailModule> create(
            Provider<PlaceDetailRouter> routerProvider,
            Provider<PlaceDetailPresenter> presenterProvider,
            Provider<PlaceDetailInteractor> interactorProvider) {
        return new PlaceDetailModule_Factory(routerProvider, presenterProvider, interactorProvider);
    }
}
