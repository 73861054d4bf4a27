/*
 * Fills a TripDetailBuilder's router, interactor and presenter fields from three providers,
 * calling get() on each provider on every injectMembers call.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TripDetailBuilder_MembersInjector
        implements MembersInjector<TripDetailBuilder> {
    private final Provider<TripDetailUpsell> routerProvider;

    private final Provider<TripDetailPresenter> interactorProvider;

    private final Provider<TripDetailPresenter2> presenterProvider;

    public TripDetailBuilder_MembersInjector(
            Provider<TripDetailUpsell> routerProvider,
            Provider<TripDetailPresenter> interactorProvider,
            Provider<TripDetailPresenter2> presenterProvider) {
        // These null checks run only when Java assertions are enabled.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TripDetailBuilder> create(
            Provider<TripDetailUpsell> routerProvider,
            Provider<TripDetailPresenter> interactorProvider,
            Provider<TripDetailPresenter2> presenterProvider) {
        return new TripDetailBuilder_MembersInjector(
                routerProvider, interactorProvider, presenterProvider);
    }

    @Override
    public void injectMembers(TripDetailBuilder instance) {
        // A null builder is rejected before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The providers are queried in this order: router, then interactor, then presenter.
        instance.router = routerProvider.get();
        instance.interactor = interactorProvider.get();
        instance.presenter = presenterProvider.get();
    }
}
