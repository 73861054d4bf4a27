/*
 * Fills a PlacesHomeModule's three fields from providers given at construction; each injectMembers
 * call pulls one fresh value from every provider and writes it straight into the module.
 */
package com.miritec.koko.places.home;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlacesHomeMembersInjector implements MembersInjector<PlacesHomeModule> {
    private final Provider<PlacesHomeRouter> presenterProvider;
    private final Provider<PlacesHomePresenter> interactorProvider;
    private final Provider<PlacesHomeInteractor> routerProvider;

    /**
     * Each assert runs only when Java assertions are enabled; otherwise a null provider is
     * accepted here and fails later inside injectMembers.
     */
    public PlacesHomeMembersInjector(Provider<PlacesHomeRouter> presenterProvider, Provider<PlacesHomePresenter> interactorProvider, Provider<PlacesHomeInteractor> routerProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert routerProvider != null;
        this.routerProvider = routerProvider;
    }

    public static MembersInjector<PlacesHomeModule> create(Provider<PlacesHomeRouter> presenterProvider, Provider<PlacesHomePresenter> interactorProvider, Provider<PlacesHomeInteractor> routerProvider) {
        return new PlacesHomeMembersInjector(presenterProvider, interactorProvider, routerProvider);
    }

    @Override
    public void injectMembers(PlacesHomeModule instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Fields are filled by type: the PlacesHomeRouter provider feeds placesManager, the
            // PlacesHomePresenter provider feeds placesView and the PlacesHomeInteractor provider
            // feeds interactor.
            instance.placesManager = this.presenterProvider.get();
            instance.placesView = this.interactorProvider.get();
            instance.interactor = this.routerProvider.get();
        }
    }
}
