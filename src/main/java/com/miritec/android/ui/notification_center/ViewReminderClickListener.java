/*
 * Opens the reminder editor from a reminder card. The reminder's server id comes from the
 * notification extras and the circle id from the notification itself, and both are put on an
 * intent aimed at the editor by class-name string.
 */
package com.miritec.android.ui.notification_center;

import android.content.Intent;
import android.view.View;
import com.miritec.android.models.gson.Notification;

/**
 * VIEW REMINDER on a reminder card: opens the reminder.
 */
class ViewReminderClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    ViewReminderClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // The string target means a misnamed activity fails only when startActivity runs.
        Intent intent = new Intent().setClassName(adapter.activity, "com.miritec.android.reminders.EditReminderActivity");
        intent.putExtra("reminder_server_id", notification.extras.reminderId);
        intent.putExtra("circle_id", notification.circleId);
        adapter.activity.startActivity(intent);
    }
}
