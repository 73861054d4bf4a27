/*
 * Schedules, checks and cancels one alarm; when the alarm fires, the nested receiver starts a
 * configuration fetch. Every method rebuilds the same explicit intent (same target class, same
 * action) and uses request code 1006. That is what lets the PendingIntent registered through
 * AlarmHelper be found later by the FLAG_NO_CREATE lookup and then cancelled. Changing the action,
 * target class or code in only one place would break that matching.
 */
package com.selrator.coreEngine.InternalConfiguration;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrator.coreEngine.support.AlarmHelper;
import com.selrator.coreEngine.support.CoreLogger;

public class InternalConfigurationDownloadHelper {

    private static final String TAG = "I_CONFIG_DH";

    /**
     * Returns null for a null context; the public methods check the context before relying on it.
     */
    private Intent buildAlarmIntent(Context context) {
        Intent intent = null;

        if (context != null) {
            intent = new Intent(context, InternalConfigFetchReceiver.class);
            intent.setAction("com.selrator.coreEngine.InternalConfiguration.ACTION_NEXT_KVM_DOWNLOAD_ALARM");
        }
        return intent;
    }

    /**
     * Schedules the next KVM download alarm unless one is already scheduled.
     *
     * @param mContext for getting system services
     */
    public void scheduleNextKvmDownload(Context mContext, long triggerDelay) {
        try {
            if (mContext != null) {
                // Because an existing alarm blocks rescheduling, a new triggerDelay does not
                // replace the earlier trigger time; cancel first to reschedule.
                if (!isAlarmScheduled(mContext)) {
                    AlarmHelper.scheduleAlarm(mContext, 1006, triggerDelay, buildAlarmIntent(mContext));
                }
            } else {
                CoreLogger.logTagged(TAG, "registerNextKVMDownload", "Unable to registerReceiver or alarm as context is null");
            }
        } catch (Exception e) {
            CoreLogger.logTagged(TAG, "registerNextKVMDownload", "Alarm manager failed to set the system time/timezone." + e.getLocalizedMessage());
        }

    }

    public boolean isAlarmScheduled(Context context) {
        boolean alarmState = false;
        if (context != null) {

            // FLAG_NO_CREATE returns an existing matching PendingIntent, or null, without creating
            // one. FLAG_IMMUTABLE is added only on API 23 and above, where it exists.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1006, buildAlarmIntent(context), PendingIntent.FLAG_NO_CREATE
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            if (pendingIntent != null) {
                alarmState = true;
            }

        }
        CoreLogger.logTagged(TAG, "checkAlarmManagerState", "alarmState is :" + alarmState);

        return alarmState;
    }

    /**
     * Cancels the Existing InternalConfigFetchReceiver alarm
     *
     * @param context Context instance to get the system services.
     */
    public void cancelNextKvmDownload(Context context) {
        // A null context reads as not scheduled, so nothing is cancelled in that case.
        if (isAlarmScheduled(context)) {
            AlarmHelper.cancelAlarm(context, 1006, buildAlarmIntent(context));
        }
    }

    public static class InternalConfigFetchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CoreLogger.logTagged(TAG, "onReceive", "Calling fetchInternalConfiguration ");
            // Broadcasts with any other action are ignored, and so are broadcasts that arrive with
            // a null context.
            if ("com.selrator.coreEngine.InternalConfiguration.ACTION_NEXT_KVM_DOWNLOAD_ALARM".equals(intent.getAction())) {
                if (context != null) {
                    InternalConfigurationFetcher fetcher = new InternalConfigurationFetcher(context);
                    //Fetch the latest internal configuration
                    fetcher.fetchConfiguration(false, 1);
                }
            }
        }
    }
}
