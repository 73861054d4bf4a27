/*
 * Fills a MapComponent's mapPresenter and presenter fields from two providers each time
 * injectMembers is called. create() is a static shortcut for the constructor.
 */
package com.miritec.koko.map;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injector for {@link MapComponent}
 */
public final class MapMembersInjector implements MembersInjector<MapComponent> {
    private final Provider<OptionsMapPresenter<MapPresenter>> optionsPresenterProvider;
    private final Provider<MapPresenter2<MapView2>> presenterProvider;

    public MapMembersInjector(Provider<OptionsMapPresenter<MapPresenter>> optionsPresenterProvider,
                              Provider<MapPresenter2<MapView2>> presenterProvider) {
        // The asserts take effect only with assertions enabled, so null providers may otherwise
        // surface later, in injectMembers.
        assert optionsPresenterProvider != null;
        this.optionsPresenterProvider = optionsPresenterProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<MapComponent> create(Provider<OptionsMapPresenter<MapPresenter>>
                                                               optionsPresenterProvider,
                                                       Provider<MapPresenter2<MapView2>> presenterProvider) {
        return new MapMembersInjector(optionsPresenterProvider, presenterProvider);
    }

    @Override
    public void injectMembers(MapComponent instance) {
        // A null instance is rejected before either provider is called, so neither provider is
        // touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The fields are assigned directly, so they must stay visible to this class. The options
        // presenter is fetched before the surface presenter, and each call overwrites any values
        // injected earlier.
        instance.mapPresenter = optionsPresenterProvider.get();
        instance.presenter = presenterProvider.get();
    }
}
