/*
 * Sends the user to the location settings by launching the location-settings deep link read from
 * resources, so the same link fires for every card.
 */
package com.miritec.android.ui.notification_center;

import android.view.View;
import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.DeepLinkLauncherUtils;

/**
 * SETTINGS on the location-services-off card: opens the device's location settings.
 */
class LocationSettingsClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;

    LocationSettingsClickListener(NotificationCenterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // No extras go with the link; the adapter's activity is both the resource source and the
        // launching context.
        DeepLinkLauncherUtils.launchFromAction(adapter.activity, adapter.activity.getString(R.string.deeplink_location_settings), null);
    }
}
