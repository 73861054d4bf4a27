/*
 * Fills the package-private router and presenter fields of a CircleAlertSettingsInjector, taking
 * one value from each provider on every injectMembers call.
 */
package com.miritec.koko.settings.circle_alerts;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CircleAlertSettingsInjector_MembersInjector implements
        MembersInjector<CircleAlertSettingsInjector> {
    private final Provider<CircleAlertSettingsRouter> routerProvider;
    private final Provider<CircleAlertSettingsViewPresenter> presenterProvider;

    public CircleAlertSettingsInjector_MembersInjector(
            Provider<CircleAlertSettingsRouter> routerProvider,
            Provider<CircleAlertSettingsViewPresenter> presenterProvider) {
        // These null checks only run when JVM assertions are enabled.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CircleAlertSettingsInjector> create(
            Provider<CircleAlertSettingsRouter> routerProvider,
            Provider<CircleAlertSettingsViewPresenter> presenterProvider) {
        return new CircleAlertSettingsInjector_MembersInjector(routerProvider, presenterProvider);
    }

    @Override
    public void injectMembers(CircleAlertSettingsInjector instance) {
        // A null target fails fast with a NullPointerException, before any provider is asked for a
        // value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The router is requested before the presenter, so any work done while building the router
        // happens first.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
    }
}
