/*
 * Forwards each broadcast it receives to DriverBehaviorService as a foreground service start,
 * keeping the action and extras, but only while drive analysis is enabled.
 */
package com.miritec.android.driver_behavior;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miritec.android.shared.utils.AndroidUtils;

public class DriverBehaviorReceiver extends BroadcastReceiver
{
    private final String TAG = "DriverBehaviorReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!DriverBehaviorService.isDriveAnalysisEnabled(context)) {
            return;
        }
        String action = intent.getAction();
        String msg = "action=" + action;

        // A new explicit intent is built so the service gets the original action and a copy of the
        // extras, if any.
        Intent in = new Intent(context, DriverBehaviorService.class);
        in.setAction(action);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            in.putExtras(extras);
        }

        AndroidUtils.startForegroundServiceSafely(TAG, context, in, DriverBehaviorService.class, false);
    }
}
