/*
 * Handles a tap on a could-not-locate card by starting the intent that TroubleshootingFragment
 * builds from the notification's circle id and member id, launched from the adapter's activity.
 */
package com.miritec.android.ui.notification_center;

import android.view.View;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.troubleshooting.TroubleshootingFragment;

/**
 * GO TO TROUBLESHOOTING on a could-not-locate card: opens the troubleshooting for that member.
 */
class TroubleshootingClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    TroubleshootingClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // The intent is started without first checking isMemberOfCircle, unlike the message,
        // history and profile listeners.
        adapter.activity.startActivity(TroubleshootingFragment.createIntent(adapter.activity, notification.circleId, notification.relevantUserId));
    }
}
