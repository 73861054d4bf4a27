/*
 * Receives activity detection broadcasts: the cancel action from ActivityDetector's shutdown alarm
 * stops detection through the shared ActivityDetector, and any other intent carrying a recognition
 * result is handed to ActivityDetectionService.
 */
package com.miritec.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;

/** Class to handle alarm intents sent from the system */
public class ActivityDetectorReceiver extends BroadcastReceiver {
    private final String logTag = "ActivityDetectorAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // Matched by suffix because the action is prefixed with the package name.
        if (intent.getAction().endsWith(".CustomIntent.ACTION_CANCEL_ACTIVITY_DETECTION")) {
            ActivityDetector.getInstance(context).stop();
        } else if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityDetectionService.onActivityResult(context, ActivityRecognitionResult.extractResult(intent));
        }
    }
}
