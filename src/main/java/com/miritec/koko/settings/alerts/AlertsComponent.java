/*
 * Dagger entry point for the alerts settings area. It builds the circle alert settings child
 * component and injects AlertsHolder.
 */
package com.miritec.koko.settings.alerts;

import com.miritec.koko.settings.circle_alerts.CircleAlertSettingsComponent;
import com.miritec.koko.settings.circle_alerts.CircleAlertSettingsModule;

public interface AlertsComponent {

    CircleAlertSettingsComponent createCircleCodeInviteComponent(CircleAlertSettingsModule module);

    void inject(AlertsHolder holder);

}
