package com.miritec.android.ui.notification_center;

import android.view.View;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.models.gson.Notification;

/**
 * MESSAGE on the card: opens the conversation with the member who checked in, if still in the
 * circle.
 */
class CheckinMessageClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    CheckinMessageClickListener(NotificationCenterAdapter adapter, Notification notification) {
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
