package com.miritec.android.ui.notification_center;

import android.view.View;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.models.gson.Notification;

/**
 * MESSAGE on the card: opens the conversation with the member now sharing their location, if still
 * in the circle.
 */
class LocationSharingMessageClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    LocationSharingMessageClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        if (adapter.isMemberOfCircle(notification.circleId, notification.relevantUserId)) {
            MessageThreadActivity.startForParticipant(adapter.activity, notification.circleId, notification.relevantUserId, true);
        }
    }
}
