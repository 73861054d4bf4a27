/*
 * Dagger factory that builds a MapCardRouter through MapCardModule.createRouter, passing the
 * application, the map delegate and a presenter taken from their providers on each get(); the
 * result is null-checked before it is returned.
 */
package com.miritec.koko.places.edit.map_card;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MapCardModule_ProvideRouterFactory implements Factory<MapCardRouter> {
    private final MapCardModule module;

    private final Provider<Application> applicationProvider;

    private final Provider<MapCardMapDelegate<MapCardViewContract>> mapDelegateProvider;

    /**
     * The router's presenter comes from this provider; if that binding is unscoped, the router
     * gets a different presenter instance from the one injected into MapCardBuilder.
     */
    private final Provider<MapCardPresenter<MapCardRouter>> presenterProvider;

    public MapCardModule_ProvideRouterFactory(MapCardModule module, Provider<Application> applicationProvider,
                                              Provider<MapCardMapDelegate<MapCardViewContract>> mapDelegateProvider,
                                              Provider<MapCardPresenter<MapCardRouter>> presenterProvider) {
        // Checked only when Java assertions are enabled.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert mapDelegateProvider != null;
        this.mapDelegateProvider = mapDelegateProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public MapCardRouter get() {
        return provideRouter();
    }

    public MapCardRouter provideRouter() {
        // Providers are queried application first, then delegate, then presenter; a null router
        // raises a NullPointerException with the given message.
        return Preconditions.checkNotNull(module.createRouter(applicationProvider.get(), mapDelegateProvider.get(), presenterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only stores the providers; nothing is resolved until get().
     */
    public static Factory<MapCardRouter> create(MapCardModule module, Provider<Application> applicationProvider,
                                                Provider<MapCardMapDelegate<MapCardViewContract>> mapDelegateProvider,
                                                Provider<MapCardPresenter<MapCardRouter>> presenterProvider) {
        return new MapCardModule_ProvideRouterFactory(
                module,
                applicationProvider,
                mapDelegateProvider,
                presenterProvider);
    }
}
