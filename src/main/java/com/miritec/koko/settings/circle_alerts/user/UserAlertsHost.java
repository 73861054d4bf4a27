/*
 * Holds a router and a presenter that the root subcomponent injects during construction;
 * getPresenter returns the UserAlertListRouter.
 */
package com.miritec.koko.settings.circle_alerts.user;

import com.miritec.koko.di.AppComponent;

import javax.inject.Inject;

public class UserAlertsHost {

    @Inject
    UserAlertListRouter presenter;

    @Inject
    UserAlertListPresenter tracker;

    public UserAlertListRouter getPresenter() {
        return presenter;
    }

    public UserAlertsHost(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getUserAlertsHostInjector()
                .inject(this);
    }
}
