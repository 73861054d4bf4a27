/*
 * Receives the Play Services PendingIntent broadcast and turns it into an in-app broadcast. It
 * extracts the recognition result and reads the component id and process id from the intent's
 * categories. It then resends all three as extras under ActivitySensor's action for the registered
 * ActivityBroadcastReceiver.
 */
package com.miritec.android.sensorframework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.miritec.android.sensorframework.broadcast.ComponentIntents;

/**
 * A BroadcastReceiver for handling PendingIntent broadcasts for activity recognition.
 */
public class ActivityUpdateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            ActivityRecognitionResult arr = ActivityRecognitionResult.extractResult(intent);
            int componentId = ComponentIntents.getComponentId(intent);
            int pid = ComponentIntents.getPid(intent);
            // ComponentIntents returns 0 when a category is missing, so intents not made by
            // createComponentIntent, or without a result, are dropped.
            if (null != arr && 0 != componentId && 0 != pid) {
                Intent broadcast = new Intent(ActivitySensor.ACTION_ACTIVITY_UPDATE);
                // Restricting the broadcast to this app's package keeps it from going to receivers
                // in other apps.
                broadcast.setPackage(context.getPackageName());
                broadcast.putExtra(ActivitySensor.EXTRA_ACTIVITY_RECOGNITION_RESULT, arr);
                broadcast.putExtra(ActivitySensor.EXTRA_COMPONENT_ID, componentId);
                broadcast.putExtra(ActivitySensor.EXTRA_PID, pid);
                context.sendBroadcast(broadcast);
            }
        }
    }
}
