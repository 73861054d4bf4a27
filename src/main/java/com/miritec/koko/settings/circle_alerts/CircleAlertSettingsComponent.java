/*
 * Injection entry points for circle alert settings: one fills a CircleAlertSettingsInjector's
 * fields, the other creates a user alerts child from a list module.
 */
package com.miritec.koko.settings.circle_alerts;

import com.miritec.koko.settings.circle_alerts.user.UserAlertListModule;
import com.miritec.koko.settings.circle_alerts.user.UserAlertsHostInjector;

public interface CircleAlertSettingsComponent {

    void injectMembers(CircleAlertSettingsInjector injector);

    UserAlertsHostInjector createUserComponent(UserAlertListModule listModule);
}
