/*
 * Builds dashboard routers for dependency injection. Each `get` or `createRouter` call reads a
 * fresh value from each of its three providers: the application, the listener and the presenter.
 * It constructs a router from them, which also sets the listener on that presenter. Finally it
 * runs the members injector on the new router. Whether repeated calls share one presenter or
 * listener depends only on how the providers are scoped.
 */
package com.miritec.koko.safety_dashboard;

import android.app.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SafetyDashboardRouterFactory implements Factory<SafetyDashboardRouter> {
    private final MembersInjector<SafetyDashboardRouter> safetyDashboardRouterMembersInjector;
    private final Provider<Application> applicationProvider;
    private final Provider<SafetyDashboardPresenter> listenerProvider;
    private final Provider<SafetyDashboardPresenter2<SafetyDashboardView2>> presenterProvider;

    @Override
    public SafetyDashboardRouter get() {
        return createRouter();
    }

    public SafetyDashboardRouterFactory(MembersInjector<SafetyDashboardRouter> safetyDashboardRouterMembersInjector, Provider<Application> applicationProvider, Provider<SafetyDashboardPresenter> listenerProvider, Provider<SafetyDashboardPresenter2<SafetyDashboardView2>> presenterProvider) {
        // These asserts run only with assertions enabled, so with them off a null provider
        // surfaces only when `createRouter` first dereferences it.
        assert safetyDashboardRouterMembersInjector != null;
        this.safetyDashboardRouterMembersInjector = safetyDashboardRouterMembersInjector;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert listenerProvider != null;
        this.listenerProvider = listenerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public SafetyDashboardRouter createRouter() {
        // The providers are read in argument order, and the router's constructor wires the
        // listener before members injection runs.
        return MembersInjectors.injectMembers(safetyDashboardRouterMembersInjector, new SafetyDashboardRouter(applicationProvider.get(), listenerProvider.get(), presenterProvider.get()));
    }

    public static Factory<SafetyDashboardRouter> create(MembersInjector<SafetyDashboardRouter> safetyDashboardRouterMembersInjector, Provider<Application> applicationProvider, Provider<SafetyDashboardPresenter> listenerProvider, Provider<SafetyDashboardPresenter2<SafetyDashboardView2>> presenterProvider) {
        return new SafetyDashboardRouterFactory(safetyDashboardRouterMembersInjector, applicationProvider, listenerProvider, presenterProvider);
    }
}
