/*
 * Fills the two injectable fields of a UserAlertsHost from providers, calling each provider once
 * per injection, so the host gets whatever instance the provider yields at that moment.
 */
package com.miritec.koko.settings.circle_alerts.user;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserAlertsHostMembersInjector implements MembersInjector<UserAlertsHost> {

    private final Provider<UserAlertListRouter> presenterProvider;

    private final Provider<UserAlertListPresenter> trackerProvider;

    public UserAlertsHostMembersInjector(
            Provider<UserAlertListRouter> presenterProvider,
            Provider<UserAlertListPresenter> trackerProvider) {

        // These asserts run only when assertions are enabled; otherwise a null provider passes
        // here and fails later at get().
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    public static MembersInjector<UserAlertsHost> create(
            Provider<UserAlertListRouter> presenterProvider,
            Provider<UserAlertListPresenter> trackerProvider) {

        return new UserAlertsHostMembersInjector(presenterProvider, trackerProvider);
    }

    @Override
    public void injectMembers(UserAlertsHost instance) {

        // A null host is rejected with an explicit message before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
        instance.tracker = trackerProvider.get();
    }
}
