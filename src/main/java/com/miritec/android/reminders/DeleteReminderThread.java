package com.miritec.android.reminders;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.models.gson.ReminderData;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Logger;

/**
 * Marks the reminder deleted and deletes it on the server; the row goes once the server has
 * deleted it (at once when the server never had it). A delete the server did not take waits for
 * the next sync.
 */
class DeleteReminderThread extends Thread {

    private static final String TAG = "DeleteReminderThread";

    private final Context context;
    private final long rowId;
    private final String serverId;
    private final String circleId;

    DeleteReminderThread(EditReminderActivity activity) {
        this.context = activity.getApplicationContext();
        this.rowId = activity.reminderId;
        this.serverId = activity.serverId;
        this.circleId = activity.circleId;
    }

    @Override
    public void run() {
        if (!ReminderData.markDeleted(context, rowId)) {
            return;
        }
        try {
            if (TextUtils.isEmpty(serverId)) {
                ReminderData.deleteReminder(context, rowId);
            } else {
                ReminderData.sendDelete(context, circleId, serverId, rowId);
            }
        } catch (ApiException e) {
            Logger.error(TAG, "Deleting the reminder on the server failed, it waits for the next sync: " + e);
        }
        ReminderLocationService.requestReminderCheck(context);
    }
}
