/*
 * Dagger injector that sets AlertsHolder's presenter from a single provider. The provider's null
 * check is an assert and only runs when assertions are enabled.
 */
package com.miritec.koko.settings.alerts;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlertsHolder_MembersInjector implements MembersInjector<AlertsHolder> {
    private final Provider<AlertsPresenter> $$TriviallyInject_presenterProvider;

    public AlertsHolder_MembersInjector(Provider<AlertsPresenter> $$TriviallyInject_presenterProvider) {
        assert $$TriviallyInject_presenterProvider != null;
        this.$$TriviallyInject_presenterProvider = $$TriviallyInject_presenterProvider;
    }

    public static MembersInjector<AlertsHolder> create(Provider<AlertsPresenter> $$TriviallyInject_presenterProvider) {
        return new AlertsHolder_MembersInjector($$TriviallyInject_presenterProvider);
    }

    @Override
    public void injectMembers(AlertsHolder instance) {
        // Rejects a null holder with a clear message before any assignment.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = $$TriviallyInject_presenterProvider.get();
    }
}
