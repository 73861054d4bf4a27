/*
 * Follows the deep link carried in the notification's extras, so the card's data, not a resource,
 * decides what a nudge card opens.
 */
package com.miritec.android.ui.notification_center;

import android.text.TextUtils;
import android.view.View;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.shared.base.DeepLinkLauncherUtils;

/**
 * The action of a nudge card: follows the card's deep link.
 */
class NudgeActionClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    NudgeActionClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty treats null and an empty link alike, and either one leaves the tap
        // without effect.
        if (!TextUtils.isEmpty(notification.extras.deepLink)) {
            DeepLinkLauncherUtils.launchFromAction(adapter.activity, notification.extras.deepLink, null);
        }
    }
}
