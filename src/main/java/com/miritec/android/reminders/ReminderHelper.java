package com.miritec.android.reminders;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Work around a reminder that the user is about to change.
 */
final class ReminderHelper {

    private ReminderHelper() {
    }

    /**
     * Takes down the reminder's location notification (tag and id as ReminderLocationService posts
     * it), which tells of the reminder as it was.
     */
    static void prepareUpdate(EditReminderActivity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String id = activity.serverId != null ? activity.serverId : Long.toString(activity.reminderId);
        manager.cancel("com.miritec.android.reminders", id.hashCode() + 1050);
    }
}
