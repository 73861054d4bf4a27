/*
 * Builds the alerts component from the app's root subcomponent and injects its presenter into this
 * holder.
 */
package com.miritec.koko.settings.alerts;

import com.miritec.koko.di.AppComponent;

public class AlertsHolder {
    AlertsPresenter presenter;

    public AlertsHolder(AppComponent appComponent) {
        AlertsComponent alertsComponent = appComponent.getRootSubcomponent().createAlertsComponent();
        alertsComponent.inject(this);
    }
    public AlertsPresenter getPresenter(){ return presenter; }
}
