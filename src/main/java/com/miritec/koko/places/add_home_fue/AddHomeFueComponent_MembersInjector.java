/*
 * Fills an AddHomeFueComponent's router, view presenter and map presenter from three providers
 * given at construction, and create is a static factory for the same constructor. injectMembers
 * must run on a non-null component before its getters are used, because those fields stay null
 * until then.
 */
package com.miritec.koko.places.add_home_fue;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AddHomeFueComponent_MembersInjector implements MembersInjector<AddHomeFueComponent> {
    private final Provider<AddHomeFueRouter> routerProvider;

    private final Provider<AddHomeFuePresenter2<AddHomeFueView2>> presenterProvider;

    private final Provider<AddHomeFuePresenter<AddHomeFueRouter>> mapPresenterProvider;

    public AddHomeFueComponent_MembersInjector(
            Provider<AddHomeFueRouter> routerProvider,
            Provider<AddHomeFuePresenter2<AddHomeFueView2>> presenterProvider,
            Provider<AddHomeFuePresenter<AddHomeFueRouter>> mapPresenterProvider
    ) {
        // These checks run only when the JVM has assertions enabled; otherwise a null provider is
        // stored and fails later at get().
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert mapPresenterProvider != null;
        this.mapPresenterProvider = mapPresenterProvider;
    }

    public static MembersInjector<AddHomeFueComponent> create(
            Provider<AddHomeFueRouter> routerProvider,
            Provider<AddHomeFuePresenter2<AddHomeFueView2>> presenterProvider,
            Provider<AddHomeFuePresenter<AddHomeFueRouter>> mapPresenterProvider
    ) {
        return new AddHomeFueComponent_MembersInjector(
                routerProvider, presenterProvider, mapPresenterProvider);
    }

    @Override
    public void injectMembers(AddHomeFueComponent instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each field receives whatever its provider's get() returns at this moment, so whether it
        // is a new or a shared instance depends on that provider.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
        instance.mapPresenter = mapPresenterProvider.get();
    }
}
