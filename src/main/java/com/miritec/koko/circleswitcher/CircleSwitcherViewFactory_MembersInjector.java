/*
 * Fills a CircleSwitcherViewFactory's router and viewHost fields from two providers; the
 * constructor's asserts run only when assertions are enabled. Each injectMembers call asks each
 * provider once, router first.
 */
package com.miritec.koko.circleswitcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CircleSwitcherViewFactory_MembersInjector
        implements MembersInjector<CircleSwitcherViewFactory> {
    private final Provider<CircleSwitcherRouter> routerProvider;

    private final Provider<CircleSwitcherPresenter2<CircleSwitcherView2>> viewHostProvider;

    public CircleSwitcherViewFactory_MembersInjector(
            Provider<CircleSwitcherRouter> routerProvider,
            Provider<CircleSwitcherPresenter2<CircleSwitcherView2>> viewHostProvider) {
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert viewHostProvider != null;
        this.viewHostProvider = viewHostProvider;
    }

    @Override
    public void injectMembers(CircleSwitcherViewFactory instance) {
        // A null instance fails fast with a NullPointerException before either provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.router = routerProvider.get();
        instance.viewHost = viewHostProvider.get();
    }

    public static MembersInjector<CircleSwitcherViewFactory> create(
            Provider<CircleSwitcherRouter> routerProvider,
            Provider<CircleSwitcherPresenter2<CircleSwitcherView2>> viewHostProvider) {
        return new CircleSwitcherViewFactory_MembersInjector(routerProvider, viewHostProvider);
    }
}
