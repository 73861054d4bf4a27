/*
 * Queues a panic alert for a circle as background work and, when the job runs, passes the circle
 * id from the intent to CheckInSender.sendPanicAlert.
 */
package com.miritec.android.emergency_contacts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.miritec.android.messaging.CheckInSender;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.utils.FileLoggerApi;

public class PanicService extends JobIntentService {

    /**
     * circleId is not checked here, so a null value reaches sendPanicAlert unchanged. Job id 13
     * keeps this queue apart from the sync service's id.
     */
    public static void enqueueSendPanic(Context context, String circleId) {
        FileLoggerApi.logMessage(context, "PanicService", "enqueue send panic job");
        Intent workIntent = ActionIntentFactory.createIntent(context, ".CustomIntent.ACTION_PANIC");
        workIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        enqueueWork(context, PanicService.class, 13, workIntent);
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        String action = workIntent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        FileLoggerApi.logMessage(this, "PanicService", "onHandleWork:" + action);
        // Matches only the suffix, as the service does not depend on what createIntent puts in
        // front of it.
        if (action.endsWith(".CustomIntent.ACTION_PANIC")) {
            String circleId = workIntent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
            CheckInSender.sendPanicAlert(this, circleId);
        }
    }
}
