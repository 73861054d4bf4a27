/*
 * Opens the message thread that a message card belongs to. The adapter builds the thread from the
 * notification. A fresh Message made from the notification's sender id, sender name and text is
 * then set on the thread before MessageThreadActivity is started with it.
 */
package com.miritec.android.ui.notification_center;

import android.view.View;
import com.miritec.android.core.models.gson.Message;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.models.gson.Notification;

/**
 * VIEW THREAD on a message card: opens its thread.
 */
class ViewThreadClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    ViewThreadClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // buildThread supplies the thread itself; its message field is overwritten just below,
        // whatever it held.
        MessageThread thread = adapter.buildThread(notification);
        // the card holds the thread's latest message, which the thread screen is opened with
        thread.message = new Message();
        thread.message.senderId = notification.relevantUserId;
        thread.message.senderName = notification.relevantUserName;
        // A notification with no message text yields an empty string, so this path never hands the
        // thread a null text.
        thread.message.text = notification.extras.message != null ? notification.extras.message : "";
        MessageThreadActivity.startForThread(adapter.activity, thread, false);
    }
}
