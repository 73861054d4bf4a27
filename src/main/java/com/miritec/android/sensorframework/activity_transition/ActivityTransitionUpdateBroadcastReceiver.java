/*
 * Receives activity transition results from Play Services through a component PendingIntent and
 * rebroadcasts them with the action that ActivityTransitionSensor's result receiver listens for.
 * It reads the result, the component id and the process id from the incoming intent and forwards
 * all three as extras.
 */
package com.miritec.android.sensorframework.activity_transition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityTransitionResult;
import com.miritec.android.sensorframework.broadcast.ComponentIntents;

public class ActivityTransitionUpdateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            int componentId = ComponentIntents.getComponentId(intent);
            int pid = ComponentIntents.getPid(intent);
            // An intent with no result, or with a zero component id or pid, is treated as
            // incomplete and dropped.
            if (result != null && componentId != 0 && pid != 0) {
                // Forward the activity transition result.
                Intent broadcastIntent = new Intent("com.miritec.android.sensorframework.action.ACTION_ACTIVITY_TRANSITION_UPDATE");
                // Limiting the broadcast to this app's package keeps the results from reaching
                // other apps.
                broadcastIntent.setPackage(context.getPackageName());
                // Add the transition result.
                broadcastIntent.putExtra("EXTRA_ACTIVITY_TRANSITION_RESULT", result);
                broadcastIntent.putExtra("EXTRA_COMPONENT_ID", componentId);
                broadcastIntent.putExtra("EXTRA_PID", pid);
                // Send an intent that will be received by the activity transition sensor
                context.sendBroadcast(broadcastIntent);
            }
        }
    }
}
