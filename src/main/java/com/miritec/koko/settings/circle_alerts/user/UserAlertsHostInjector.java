package com.miritec.koko.settings.circle_alerts.user;

/**
 * Injects the dependencies of a {@link UserAlertsHost}.
 */

public interface UserAlertsHostInjector
{

	void inject(UserAlertsHost memberSettingListView);

}
