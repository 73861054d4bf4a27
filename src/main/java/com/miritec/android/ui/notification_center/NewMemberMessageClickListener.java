/*
 * Opens a message thread with the member named by the card, but only while the adapter still
 * counts that member in the card's circle. A member who has since left gets no response to the
 * tap.
 */
package com.miritec.android.ui.notification_center;

import android.view.View;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.models.gson.Notification;

/**
 * MESSAGE on the card: opens the conversation with the new member, if still in the circle.
 */
class NewMemberMessageClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    NewMemberMessageClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // The final argument is true, as in the other MESSAGE buttons of this list.
        if (adapter.isMemberOfCircle(notification.circleId, notification.relevantUserId)) {
            MessageThreadActivity.startForParticipant(adapter.activity, notification.circleId, notification.relevantUserId, true);
        }
    }
}
