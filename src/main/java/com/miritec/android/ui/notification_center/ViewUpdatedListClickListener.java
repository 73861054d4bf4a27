/*
 * Opens the to-do lists screen at the list that a list-updated card names. The list's server id is
 * read from the notification extras and sent as the one extra to an activity addressed by
 * class-name string.
 */
package com.miritec.android.ui.notification_center;

import android.content.Intent;
import android.view.View;
import com.miritec.android.models.gson.Notification;

/**
 * VIEW LIST on a list-updated card: opens the to-do lists at that list.
 */
class ViewUpdatedListClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    ViewUpdatedListClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent().setClassName(adapter.activity, "com.miritec.android.lists.ui.ToDosActivity");
        // No circle id is passed; the list's server id is the only extra.
        intent.putExtra("com.miritec.EXTRAS_SERVER_ID", notification.extras.listId);
        adapter.activity.startActivity(intent);
    }
}
