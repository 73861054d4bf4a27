/*
 * Builds dashboard presenters for dependency injection. Each `get` or `createPresenter` call
 * constructs a new presenter and passes it through the supplied members injector before returning
 * it. `create` is a static shortcut for the constructor.
 */
package com.miritec.koko.safety_dashboard;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class SafetyDashboardPresenterFactory2<V extends SafetyDashboardView2> implements Factory<SafetyDashboardPresenter2<V>> {

    private final MembersInjector<SafetyDashboardPresenter2<V>> presenterMembersInjector;

    @Override
    public SafetyDashboardPresenter2<V> get() {
        return createPresenter();
    }

    public SafetyDashboardPresenterFactory2(MembersInjector<SafetyDashboardPresenter2<V>> presenterMembersInjector) {
        // Checked only when the JVM runs with assertions enabled; otherwise a null injector fails
        // later, in `createPresenter`.
        assert presenterMembersInjector != null;
        this.presenterMembersInjector = presenterMembersInjector;
    }

    public SafetyDashboardPresenter2<V> createPresenter() {
        // A new instance on every call, so callers that need one shared presenter must scope it
        // themselves.
        return MembersInjectors.injectMembers(presenterMembersInjector, new SafetyDashboardPresenter2<V>());
    }

    public static <V extends SafetyDashboardView2> Factory<SafetyDashboardPresenter2<V>> create(MembersInjector<SafetyDashboardPresenter2<V>> presenterMembersInjector) {
        return new SafetyDashboardPresenterFactory2<V>(presenterMembersInjector);
    }
}
