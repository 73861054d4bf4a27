/*
 * Handles system and app broadcasts that drive periodic location updates. Any action other than
 * shutdown only cancels the SEND_UPDATE_TIMER alarm, while shutdown asks LocationDispatch for a
 * final update flagged "shutdown". The remaining branches cover other actions: they schedule an
 * update and the next timer, save a new frequency, re-arm the timer on connectivity and power
 * events, or stop a running "update" policy when airplane mode turns on. One PendingIntent from
 * createTimerIntent is the timer, so scheduling, resetting and cancelling act on the same alarm.
 * Timing is stored in LocationStore2 as "update_last_time" and "update_freqency".
 */
package com.miritec.android.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.miritec.android.core.WakeLockWrapper;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.services.LocationJobService;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;

import java.util.Random;

/**
 * Receive some normal Android broadcasts that we need to kick off the
 * location update service.
 *
 */
public class UpdateReceiver extends BroadcastReceiver
{
    /**
     * Constructor called by Android. 
     */
    public UpdateReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (!action.equals(Intent.ACTION_SHUTDOWN)) {
            // Only shutdown is handled here; everything else cancels the update alarm
            FileLoggerApi.logMessage(context, "UpdateDispatch", "Ignoring " + action + " since v2 heartbeat is enabled");
            UpdateReceiver.cancelUpdateAlarm(context);
            return;
        }

        // Timer, send, package-replaced and feature-flag actions each trigger an immediate update
        // and re-arm the timer through scheduleUpdate.
        if (action.endsWith(".update.SEND_UPDATE") || action.endsWith(".update.SEND_UPDATE_TIMER")
                || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED) || action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {

            String lmode = null;
            if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                // cancel any leftover SEND_UPDATE alarm before scheduling the update
                final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                        ActionIntentFactory.createIntent(context, ".update.SEND_UPDATE"),
                        PendingIntent.FLAG_NO_CREATE);
                // FLAG_NO_CREATE yields null when no SEND_UPDATE alarm exists. Cancelling the
                // PendingIntent as well as the alarm keeps later FLAG_NO_CREATE lookups from
                // finding it.
                if (pendingIntent != null) {
                    final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pendingIntent);
                    pendingIntent.cancel();
                }
            }

            if (intent.hasExtra("EXTRA_LMODE")) {
                lmode = intent.getStringExtra("EXTRA_LMODE");
                // The "push" mode opens the push workflow, which UpdateOncePolicy.onStop later
                // closes and reports on.
                if (lmode.equals("push")) {
                    markPushWorkflowActive(context);
                }
            }

            // schedule regular SEND_UPDATE_TIMER-based ones
            scheduleUpdate(context, lmode);

            // Only timer firings, and only on Android O and later, request a provider check and
            // re-register the charging and airplane-mode jobs.
            if (action.endsWith(".update.SEND_UPDATE_TIMER")) {
                // Check if the required location providers are enabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.sendBroadcast(SharedIntents.getAppIntent(context,
                            ".SharedIntents.ACTION_CHECK_LOCATION_PROVIDERS"));
                    ensureJobServiceForState(context);
                    LocationUtils.checkBatteryTransition(context);
                }
            }
        } else if (action.endsWith(".update.FREQUENCY_CHANGED")) {
            // set frequency
            long futureTime = intent.getLongExtra("update_freqency", 900000L);
            LocationStore2.saveLongSetting(context, "update_freqency", futureTime, null);
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || action.equals(Intent.ACTION_POWER_CONNECTED)
                || action.equals(Intent.ACTION_POWER_DISCONNECTED)
                || action.equals(Intent.ACTION_DOCK_EVENT)
                || action.equals(Intent.ACTION_SCREEN_ON)
                || action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)
                || action.endsWith(".SharedIntents.ACTION_SCHEDULED_JOB_HEARTBEAT_CHECK")) {

            // Check to see if network is available and if location updates are overdue.
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            logNetworkInfo(conMgr.getAllNetworkInfo());

            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            // An update counts as overdue after more than twice the frequency. With a 900000 ms
            // frequency, a gap of 1900000 ms exceeds 1800000 and updates at once, while a gap of
            // 1000000 ms only resets the timer. A missing last time defaults to now, giving a gap
            // of 0.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                final LocationStore2.DatabaseHolder databaseHolder = new LocationStore2.DatabaseHolder(context);
                long currentTime = System.currentTimeMillis();
                long previousTime = LocationStore2.getLongSetting(context,
                        "update_last_time", currentTime, databaseHolder);
                long freq = LocationStore2.getLongSetting(context, "update_freqency",
                        900000L, databaseHolder);

                if (currentTime - previousTime > (freq * 2)) {
                    // Location update is overdue so schedule an immediate request
                    scheduleUpdate(context, null);
                } else {
                    // Reset timer so that location updates still occur at the correct time
                    resetTimer(context);
                }
                databaseHolder.close(context);
            }

            // After power is disconnected on Android O and later, a job is scheduled that waits
            // for power to be connected again.
            if (action.equals(Intent.ACTION_POWER_DISCONNECTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocationJobService.schedulePowerConnectedJob(context);
            }
        }

        if (action.equals(Intent.ACTION_SHUTDOWN)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("shutdown", true);
            LocationDispatch.processLocationUpdate(context, "int", bundle);
        }

        // Airplane mode was turned on
        if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)
                && intent.hasExtra("state") && intent.getBooleanExtra("state", false)) {
            // ensure no update policy is running
            final LocationStore2.DatabaseHolder databaseHolder = new LocationStore2.DatabaseHolder(context);
            // Calling the policy's onStart cancels its wakeup and alarm. Removing the policy and
            // reapplying the requests then stops sampling.
            if (LocationStore2.hasLocationPolicy(context, "update", databaseHolder)) {
                LocatePolicy policy = LocatePolicyFactory.create(context, "update");
                if (policy != null) {
                    policy.onStart(context);
                    LocationStore2.removeLocationPolicy(context, "update", databaseHolder);
                    LocationDispatch.applyLocationRequests(context, databaseHolder);
                }
            }
            databaseHolder.close(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocationJobService.scheduleNetworkAvailableJob(context);
            }
        }
    }

    /**
     * Builds a "|"-separated "name=connected" summary for mobile, Wi-Fi, Bluetooth and Ethernet
     * networks only; every other type is skipped.
     */
    private void logNetworkInfo(NetworkInfo[] allNetworkInfo) {
        final StringBuilder builder = new StringBuilder();
        builder.append("Network info: ");
        builder.append("|");

        for (NetworkInfo info : allNetworkInfo) {
            final String typeName = info.getTypeName();
            final int type = info.getType();
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_BLUETOOTH:
                case ConnectivityManager.TYPE_ETHERNET:
                    builder.append(typeName);
                    builder.append("=");
                    builder.append(info.isConnected());
                    builder.append("|");
                    break;
            }
        }

        builder.toString();
    }

    /**
     * Add/subtract up to 30 seconds randomly from the normal period.
     */
    static long addJitter(long period) {
        // nextInt(60001) returns 0 to 60000. A period of 900000 therefore becomes a value from
        // 870000 to 930000 inclusive.
        int jitter = 30000;
        return period - jitter + (new Random()).nextInt(jitter * 2 + 1);
    }

    /**
     * Refreshes features and takes the update frequency, jittered when the feature is on, then
     * saves it. It broadcasts START_ONE_UPDATE, with the mode if one is given, records
     * "update_last_time" and re-arms the timer one period ahead.
     */
    private static void scheduleUpdate(Context context, String changeEvent) {

        Features.update(context, false);
        long period = Features.getLocationUpdateFreq(context);

        if (Features.isEnabledForAnyCircle(context, "addLocationTimerJitter")) {
            period = addJitter(period);
        }
        LocationStore2.saveLongSetting(context, "update_freqency", period, null);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        WakeLockWrapper wakeLock = new WakeLockWrapper(context, "Locator - Update");
        wakeLock.acquireTimed(2500);

        String packageName = context.getPackageName();
        Intent broadcastIntent = new Intent(packageName + ".location.START_ONE_UPDATE");
        if (!TextUtils.isEmpty(changeEvent)) {
            broadcastIntent.putExtra("EXTRA_LMODE", changeEvent);
        }
        broadcastIntent.setPackage(packageName);
        context.sendBroadcast(broadcastIntent);

        BatteryTrackingService.scheduleIfDue(context);

        final LocationStore2.DatabaseHolder databaseHolder = new LocationStore2.DatabaseHolder(context);
        LocationStore2.saveLongSetting(context, "update_last_time", System.currentTimeMillis(), databaseHolder);
        databaseHolder.close(context);

        // schedule an alarm for when we want the next update
        PendingIntent pi = createTimerIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first keeps a single timer alarm pending. On Android M and later it is an
        // exact one-shot alarm allowed while idle, and earlier versions get an inexact repeating
        // alarm.
        am.cancel(pi);

        long triggerTime = SystemClock.elapsedRealtime() + period;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        } else {
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, period, pi);
        }
    }

    // stops any wakeups set and cancels any pending intents
    public static void cancelUpdateAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createTimerIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
        }
    }

    /**
     * Reset the timer to the next update time based on last update plus the update frequency
     */
    private void resetTimer(Context context) {
        final LocationStore2.DatabaseHolder databaseHolder = new LocationStore2.DatabaseHolder(context);
        long currentTime = System.currentTimeMillis();
        long previousTime = LocationStore2.getLongSetting(context,
                "update_last_time", currentTime, databaseHolder);
        long timeDiff = currentTime - previousTime;

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long freq = LocationStore2.getLongSetting(context, "update_freqency",
                900000L, databaseHolder);

        databaseHolder.close(context);

        long delay = Math.max(0, freq - timeDiff);

        // Ensure delay is never larger than freq
        delay = Math.min(delay, freq);

        long triggerTime = SystemClock.elapsedRealtime() + delay;

        PendingIntent pi = createTimerIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        } else {
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, freq, pi);
        }
    }

    /**
     * The action and request code 0 are fixed, so every call refers to the same PendingIntent, and
     * the flags only choose between updating it and merely looking it up.
     */
    private static PendingIntent createTimerIntent(Context context, int flags) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(packageName + ".update.SEND_UPDATE_TIMER");
        intent.setPackage(packageName);
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    private void markPushWorkflowActive(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "location_push_workflow",
                Context.MODE_PRIVATE);
        // Only the first push of a workflow records the start time. Later pushes while the
        // workflow is active leave it unchanged until UpdateOncePolicy.onStop clears the flag.
        if (!prefs.getBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", false)) {
            // we are beginning the workflow
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", true).apply();

            final long now = System.currentTimeMillis();
            editor.putLong("PREF_LOC_PUSH_RECEIVED_WAKE_TIME", now).apply();
        }
    }

    /**
     * On Android O and later, schedules a power-connected job when the device is not charging and
     * a network-available job when airplane mode is on.
     */
    private void ensureJobServiceForState(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!AndroidUtils.isCharging(context)) {
                LocationJobService.schedulePowerConnectedJob(context);
            }
            if (android.provider.Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
                LocationJobService.scheduleNetworkAvailableJob(context);
            }
        }
    }
}
