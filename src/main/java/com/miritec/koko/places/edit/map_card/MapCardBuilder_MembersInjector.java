/*
 * Dagger members injector for MapCardBuilder: it holds one provider per injected field and, on
 * injectMembers, takes a value from each provider and writes it straight into the builder's
 * package-private fields.
 */
package com.miritec.koko.places.edit.map_card;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MapCardBuilder_MembersInjector implements MembersInjector<MapCardBuilder> {
    private final Provider<MapCardRouter> routerProvider;

    private final Provider<MapCardMapDelegate<MapCardViewContract>> mapDelegateProvider;

    private final Provider<MapCardPresenter<MapCardRouter>> presenterProvider;

    public MapCardBuilder_MembersInjector(Provider<MapCardRouter> routerProvider, Provider<MapCardMapDelegate<MapCardViewContract>> mapDelegateProvider,
                                          Provider<MapCardPresenter<MapCardRouter>> presenterProvider) {
        // These null checks run only when Java assertions are enabled; otherwise a null provider
        // is stored and fails later, at the first get().
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert mapDelegateProvider != null;
        this.mapDelegateProvider = mapDelegateProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<MapCardBuilder> create(
            Provider<MapCardRouter> routerProvider,
            Provider<MapCardMapDelegate<MapCardViewContract>> mapDelegateProvider,
            Provider<MapCardPresenter<MapCardRouter>> presenterProvider) {
        return new MapCardBuilder_MembersInjector(routerProvider, mapDelegateProvider, presenterProvider);
    }

    @Override
    public void injectMembers(MapCardBuilder instance) {
        // A null builder is rejected with an exception rather than skipped.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Fields are filled router, then delegate, then presenter; whether the three see one
            // shared delegate instance depends on how their providers are scoped.
            instance.mapRouter = routerProvider.get();
            instance.mapDelegate = mapDelegateProvider.get();
            instance.presenter = presenterProvider.get();
        }
    }
}
