/*
 * Receives the upload alarm broadcast and starts a service for this package's
 * ".CustomIntent.ACTION_SEND_ACTIVITY_DETECTION" action, with the intent limited to this app's
 * package.
 */
package com.miritec.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActivityDetectionUploadScheduler extends BroadcastReceiver {
    private final String tag;
    @SuppressWarnings("WeakerAccess")
    public ActivityDetectionUploadScheduler() {
        tag = "ActivityDetectionUploadScheduler";
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        context.startService(new Intent(context.getPackageName() + ".CustomIntent.ACTION_SEND_ACTIVITY_DETECTION")
                .setPackage(context.getPackageName()));
    }
}
