package com.miritec.android.reminders;

import android.content.Context;

import com.miritec.android.models.gson.ReminderData;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Logger;

import java.util.HashSet;

/**
 * Stores the fields the user changed on the edit screen, then sends them to the server. A change
 * the server did not take stays dirty, and the next sync sends it.
 */
class UpdateReminderThread extends Thread {

    private static final String TAG = "UpdateReminderThread";

    private final Context context;
    private final ReminderData data;
    private final long rowId;
    private final String circleId;
    private final HashSet<Integer> changedFields;

    UpdateReminderThread(EditReminderActivity activity, ReminderData data) {
        this.context = activity.getApplicationContext();
        this.data = data;
        this.rowId = activity.reminderId;
        this.circleId = activity.circleId;
        this.changedFields = new HashSet<Integer>(activity.changedFields);
    }

    @Override
    public void run() {
        if (!data.saveUpdate(context, rowId, changedFields)) {
            return;
        }
        try {
            data.sendUpdate(context, circleId, rowId, changedFields);
        } catch (ApiException e) {
            Logger.error(TAG, "Sending the reminder update failed, it waits for the next sync: " + e);
        }
        ReminderLocationService.requestReminderCheck(context);
    }
}
