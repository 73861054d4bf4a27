/*
 * Runs off the main thread to create a reminder. It stamps the reminder with the active circle and
 * the signed-in user, saves it locally, records the creation, tries to send it, and then asks
 * ReminderLocationService to check reminders again. A failed send is only logged.
 */
package com.miritec.android.reminders;

import android.content.Context;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.models.gson.ReminderData;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Logger;

/**
 * Stores a new reminder of the active circle and sends it to the server. A reminder the server
 * did not take stays dirty, and the next sync sends it.
 */
class CreateReminderTask extends Thread {

    private static final String TAG = "CreateReminderTask";

    private final Context context;
    private final ReminderData reminderData;
    private final CirclesManager circleStore;
    private final UserManager userManager;

    CreateReminderTask(Context context, ReminderData reminderData, CirclesManager circleStore, UserManager userManager) {
        this.context = context.getApplicationContext();
        this.reminderData = reminderData;
        this.circleStore = circleStore;
        this.userManager = userManager;
    }

    @Override
    public void run() {
        String circleId = circleStore.getActiveCircleId();
        String creatorId = userManager.getUserId();
        reminderData.setCreatorId(creatorId);
        reminderData.setCircleId(circleId);
        // A negative row id means the local save failed, and the task stops before recording,
        // sending or rechecking anything.
        long rowId = reminderData.saveCreate(context, circleId, creatorId);
        if (rowId < 0) {
            return;
        }
        ReminderData.saveReminderCreated(context, circleId);
        try {
            // The row id that saveCreate returned goes along with the send, so the local save must
            // come first.
            reminderData.sendCreate(context, circleId, rowId);
        } catch (ApiException e) {
            Logger.error(TAG, "Sending the new reminder failed, it waits for the next sync: " + e);
        }
        // Runs whether or not the send succeeded, because the reminder already exists locally.
        ReminderLocationService.requestReminderCheck(context);
    }
}
