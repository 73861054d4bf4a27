/*
 * Runs off the main thread to record, through ReminderData.markCompleted, that the current user
 * completed the edited reminder, then asks ReminderLocationService to check reminders again so the
 * change takes effect.
 */
package com.miritec.android.reminders;

import android.content.Context;

import com.miritec.android.models.gson.ReminderData;

/**
 * Marks the reminder completed by the signed-in user, locally and on the server.
 */
class CompleteReminderThread extends Thread {

    private final Context context;
    private final long rowId;
    private final String serverId;
    private final String circleId;
    private final String userId;

    /**
     * Copies the activity's ids here, so run works only from these values and keeps the
     * application context rather than the activity itself.
     */
    CompleteReminderThread(EditReminderActivity activity) {
        this.context = activity.getApplicationContext();
        this.rowId = activity.reminderId;
        this.serverId = activity.serverId;
        this.circleId = activity.circleId;
        this.userId = activity.currentUserId;
    }

    @Override
    public void run() {
        ReminderData.markCompleted(context, circleId, rowId, serverId, userId);
        ReminderLocationService.requestReminderCheck(context);
    }
}
