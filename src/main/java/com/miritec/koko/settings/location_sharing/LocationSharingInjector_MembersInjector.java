/*
 * Dagger members injector that sets the interactor, router and presenter fields of a
 * LocationSharingInjector from three providers, in that order.
 */
package com.miritec.koko.settings.location_sharing;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationSharingInjector_MembersInjector implements MembersInjector<LocationSharingInjector> {
    private final Provider<LocationSharingInteractor> interactorProvider;

    private final Provider<LocationSharingRouter> routerProvider;

    private final Provider<LocationSharingPresenter> presenterProvider;

    public LocationSharingInjector_MembersInjector(
            Provider<LocationSharingInteractor> interactorProvider,
            Provider<LocationSharingRouter> routerProvider,
            Provider<LocationSharingPresenter> presenterProvider) {
        // These asserts reject null providers only when assertions are enabled.
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<LocationSharingInjector> create(
            Provider<LocationSharingInteractor> interactorProvider,
            Provider<LocationSharingRouter> routerProvider,
            Provider<LocationSharingPresenter> presenterProvider) {
        return new LocationSharingInjector_MembersInjector(
                interactorProvider, routerProvider, presenterProvider);
    }

    @Override
    public void injectMembers(LocationSharingInjector instance) {
        // A null target fails at once with an explicit message, before any provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // When these providers go through the module, fetching the interactor first matters:
        // LocationSharingModule.createInteractor sets the presenter that the presenter factory
        // reads later, and that factory fails its null check if the presenter is not set yet.
        instance.interactor = interactorProvider.get();
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
    }
}
