/*
 * Opens the add-place deep link through DeepLinkLauncherUtils; the link comes from string
 * resources and the adapter's activity is the context.
 */
package com.miritec.android.ui.notification_center;

import android.view.View;
import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.DeepLinkLauncherUtils;

/**
 * ADD PLACE on a marketing card: opens adding a place.
 */
class AddPlaceClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;

    AddPlaceClickListener(NotificationCenterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Only the adapter's activity is read here, so it must be set before the first click.
        DeepLinkLauncherUtils.launchFromAction(adapter.activity, adapter.activity.getString(R.string.deeplink_addplace), null);
    }
}
