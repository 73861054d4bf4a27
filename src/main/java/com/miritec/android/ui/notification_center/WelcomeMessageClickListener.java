/*
 * Starts the circle-wide conversation for the welcome card's circle, using the intent that
 * MessageThreadActivity builds from the circle id alone.
 */
package com.miritec.android.ui.notification_center;

import android.view.View;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.models.gson.Notification;

/**
 * MESSAGE on the welcome card: opens the conversation with the whole circle.
 */
class WelcomeMessageClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    WelcomeMessageClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // No membership check and no member id here, unlike the per-member message listener; the
        // circle id is the only input.
        adapter.activity.startActivity(MessageThreadActivity.createCircleIntent(adapter.activity, notification.circleId));
    }
}
