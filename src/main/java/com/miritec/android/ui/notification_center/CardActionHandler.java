package com.miritec.android.ui.notification_center;

import android.view.View;

/**
 * A card whose action succeeded is dismissed by the adapter; the notification is then marked
 * read in the store.
 */
class CardActionHandler implements NotificationCenterAdapter.CardActionListener {

    private final NotificationCenterActivity activity;

    CardActionHandler(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCardAction(String id, View view) {
        activity.new MarkNotificationReadTask(activity.circleId, id).execute();
    }
}
