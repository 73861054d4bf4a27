/*
 * Dagger MembersInjector for CircleModifierDelegate: it fills the delegate's router and presenter
 * fields from two providers.
 */
package com.miritec.koko.settings.circle_modifier;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CircleModifierMembersInjector
        implements MembersInjector<CircleModifierDelegate> {
    private final Provider<CircleModifierRouter> routerProvider;
    private final Provider<CircleModifierPresenter> presenterProvider;

    public CircleModifierMembersInjector(
            Provider<CircleModifierRouter> routerProvider,
            Provider<CircleModifierPresenter> presenterProvider) {
        // These assert statements check only when Java assertions are enabled; otherwise null
        // providers are stored without complaint.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CircleModifierDelegate> create(
            Provider<CircleModifierRouter> routerProvider,
            Provider<CircleModifierPresenter> presenterProvider) {
        return new CircleModifierMembersInjector(routerProvider, presenterProvider);
    }

    @Override
    public void injectMembers(CircleModifierDelegate instance) {
        // A null target fails fast with NullPointerException before either provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Both providers are called on every injection, so whether instances are shared depends on
        // the providers.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
    }
}
