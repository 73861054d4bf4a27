/*
 * Keeps the heartbeat service's alarm in step with the "gcmHeartbeat" feature flag, and decides
 * again after boot, after the package is replaced and whenever feature flags update. Each matching
 * broadcast starts the service once, with either a schedule action or a cancel action.
 */
package com.miritec.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.services.GCMHeartBeatService;
import com.miritec.android.utils.Logger;

public class GCMHeartBeatBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("GCMHeartBeatBroadcastReceiver", "Received intent");
        if (intent == null) return;

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) || intent.getAction().endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
            Intent serviceIntent = new Intent(context, GCMHeartBeatService.class);
            // Only a flag value of exactly 1 schedules the alarm; any other value, such as 0,
            // cancels it. Both actions join the package name and suffix with no separator.
            if (Features.get(context, "gcmHeartbeat") == 1) {
                serviceIntent.setAction(context.getPackageName()+"ACTION_SCHEDULE_ALARM");
            } else {
                serviceIntent.setAction(context.getPackageName()+"ACTION_CANCEL_ALARM");
            }
            context.startService(serviceIntent);
        }
    }
}
