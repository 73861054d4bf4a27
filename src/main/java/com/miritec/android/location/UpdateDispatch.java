/*
 * Drives the periodic location update loop from broadcasts. A SEND_UPDATE action runs
 * startLocationUpdate, which refreshes the frequency, broadcasts START_ONE_UPDATE, saves
 * update_last_time and re-arms an alarm whose pending intent is SEND_UPDATE again, so each firing
 * schedules the next. Connectivity, power, dock, screen and provider events send an update when
 * more than twice the frequency has passed and otherwise re-arm for the remaining time. Shutdown
 * triggers a final location update, and turning airplane mode on stops the stored update policy.
 * SendLocationService clears the push-workflow preferences written here.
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
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.Logger;

/**
 * Receives update triggers and schedules the periodic location update alarm
 */

public class UpdateDispatch extends BroadcastReceiver {
    /**
     * Marks the start of a push-triggered update. The flag and wake time are written only when no
     * push is already open, so repeated pushes keep the earliest wake time until
     * SendLocationService clears the flag after a send.
     */
    private void recordPushWakeup(Context context) {
        SharedPreferences pref = context.getSharedPreferences("location_push_workflow", Context.MODE_PRIVATE);
        boolean pushWorkflowActive = pref.getBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", false);

        if (!pushWorkflowActive) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", true).apply();
            long currentTime = System.currentTimeMillis();
            editor.putLong("PREF_LOC_PUSH_RECEIVED_WAKE_TIME", currentTime).apply();

            String logMsg = "Received Location PUSH. Epoch time = " + currentTime;
            AppLog.debugLog("DEBUG_LOG_LOC_PUSH_WORKFLOW", logMsg);
            Logger.i("UpdateDispatch", logMsg);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("UpdateDispatch", "Action: " + intent.getAction());

        // check if its time to send map location update
        if (intent.getAction().endsWith(".update.SEND_UPDATE") || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // If the location is being called with a particular value like "push" then
            // we want to get that value here and prepare the locationdispatch
            String value = null;
            // The lmode from the extra is passed on to the START_ONE_UPDATE broadcast; "push" also
            // opens the push-latency record.
            if (intent.hasExtra("EXTRA_LMODE")) {
                value = intent.getStringExtra("EXTRA_LMODE");
                if (value.equals("push")) {
                    recordPushWakeup(context);
                }
            }
            startLocationUpdate(context, value);
        } 
        // Save the new update frequency.
        else if (intent.getAction().endsWith(".update.FREQUENCY_CHANGED")) {
            // Defaults to 15 × 60 × 1000 = 900000 ms when the extra is missing; the key spelling
            // update_freqency must match the one read elsewhere in this class.
            long updateFreq = intent.getLongExtra("update_freqency", 15 * 60 * 1000L);
            LocationStore2.saveLongSetting(context, "update_freqency", updateFreq, null);
        } // check if we have connectivity
        else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
            intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) ||
            intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED) ||
            intent.getAction().equals(Intent.ACTION_DOCK_EVENT) ||
            intent.getAction().equals(Intent.ACTION_SCREEN_ON) ||
            LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {

            final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] allNetInfo = connectivity.getAllNetworkInfo();
            logNetworkInfo(allNetInfo);

            final NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            // Acts only when a network is active or connecting; otherwise the event is only
            // logged.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                // Send an update if one is overdue, otherwise reset the timer
                LocationStore2.DatabaseHolder session = new LocationStore2.DatabaseHolder(context);
                long now = System.currentTimeMillis();
                // Defaulting lastUpdateTime to now makes a missing record count as just updated,
                // so the timer is reset instead of sending.
                long lastUpdateTime = LocationStore2.getLongSetting(context, "update_last_time", now, session);
                long updateFrequency = LocationStore2.getLongSetting(context, "update_freqency", 15 * 60 * 1000L, session);
                // Example with frequency 900000 ms: an update 2000000 ms ago exceeds 1800000, so
                // one is sent at once; 1000000 ms ago only re-arms the alarm for the remaining
                // time.
                if (now - lastUpdateTime > updateFrequency * 2) {
                	startLocationUpdate(context, null);
                } else {
                	resetUpdateTimer(context);
                }
                session.close(context);
            }
        }

        // Also check if its shutting down also send an update for shutdown.
        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            // Runs independently of the branches above; the bundle carries shutdown=true, the key
            // SendLocationService reads into its signature context.
            Bundle shutdownInfo = new Bundle();
            shutdownInfo.putBoolean("shutdown", true);
            LocationDispatch.processLocationUpdate(context, "int", shutdownInfo);
        }
        
        // Stop the update policy when the user turns on airplane mode.
        if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED) && intent.hasExtra("state")) {
            // The state extra is true when airplane mode is being turned on; turning it off does
            // nothing here.
            if (intent.getBooleanExtra("state", false)) {
            
                LocationStore2.DatabaseHolder session = new LocationStore2.DatabaseHolder(context);
                // The policy is stopped, its stored record removed and location requests reapplied
                // through the same session, in that order, so the reapplied requests are computed
                // after the removal.
                if (LocationStore2.hasLocationPolicy(context, "update",  session)) {
                    LocatePolicy policy = LocatePolicyFactory.create(context, "update");
                    if (policy != null) {
                        Logger.i("UpdateDispatch", "Airplane mode ON. Shutting down UpdateOnce policy");
                        AppLog.info("UpdateDispatch", "Airplane mode ON. Shutting down UpdateOnce policy");
                        policy.onStop(context);
                        LocationStore2.removeLocationPolicy(context, "update", session);
                        LocationDispatch.applyLocationRequests(context, session);
                    }
                }
                session.close(context);
            }
        }
    }

    /**
     * Builds one line such as Network info: |WIFI=true|MOBILE=false| that covers only mobile,
     * Wi-Fi, Bluetooth and Ethernet entries and reports isConnected, not connecting.
     */
    private void logNetworkInfo(NetworkInfo[] allNetInfo) {
        StringBuilder info = new StringBuilder("Network info: ");
        info.append("|");
        for (NetworkInfo networkInfo : allNetInfo) {
            String name = networkInfo.getTypeName();
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_MOBILE || 
                    type == ConnectivityManager.TYPE_WIFI || 
                    type == ConnectivityManager.TYPE_BLUETOOTH || 
                    type == ConnectivityManager.TYPE_ETHERNET) {
                String status = String.valueOf(networkInfo.isConnected());
                info.append(name).append("=").append(status).append("|");
            }
        }
        String infoString = info.toString();
        Logger.i("UpdateDispatch", infoString);
        AppLog.debugLog("UpdateDispatch", infoString);
    }

    /**
     * Both fires one update now and schedules the next, so the loop keeps going until stopUpdates
     * cancels the alarm.
     */
    private static void startLocationUpdate(Context context, String value) {
        Features.update(context, false);

        long timeBeforeCall = System.currentTimeMillis();
        Logger.i("UpdateDispatch", "Time before updating location update feature flag, Epoch time = " + timeBeforeCall);
        
        // Get update frequency in milliseconds.
        long updateFrequency = Features.getLocationUpdateFreq(context);
        // The timestamps around getLocationUpdateFreq only log how long that lookup took.
        long timeAfterCall = System.currentTimeMillis();
        Logger.i("UpdateDispatch", "Time after updating location update feature flag, Epoch time = " + timeAfterCall + ". Delta = " + (timeAfterCall - timeBeforeCall));

        // Set the frequency in prefs.
        LocationStore2.saveLongSetting(context, "update_freqency", updateFrequency, null);
        
        AppLog.info("UpdateDispatch", "FRESHNESS Location Update. Interval = " + updateFrequency + "ms.");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The 2500 ms timeout releases this wake lock by itself and keeps the device awake briefly
        // while the broadcast is delivered.
        manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FamilyApp - Update").acquire(2500);

        // Send the update ping
        Intent sendUpdate = new Intent(context.getPackageName() + ".location.START_ONE_UPDATE");
        // A null or empty value sends no EXTRA_LMODE extra.
        if (!TextUtils.isEmpty(value)) {
            sendUpdate.putExtra("EXTRA_LMODE" ,value);
        }
        context.sendBroadcast(sendUpdate);

        BatteryTrackingService.scheduleIfDue(context);

        // save last update time
        LocationStore2.DatabaseHolder session = new LocationStore2.DatabaseHolder(context);
        // The connectivity branch and resetUpdateTimer measure overdue and remaining time from
        // update_last_time.
        LocationStore2.saveLongSetting(context, "update_last_time", System.currentTimeMillis(), session);
        session.close(context);

        // Reset the timer.
        PendingIntent existingPi = getUpdatePendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling before setting replaces any pending alarm. On API 23 and up the alarm is a
        // one-shot exact alarm that also fires in idle mode, so the loop continues only because
        // each firing calls this method again. Older versions use an inexact repeating alarm with
        // updateFrequency as its interval.
        am.cancel(existingPi);
        long triggerAt = SystemClock.elapsedRealtime() + updateFrequency;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.i("UpdateDispatch", "Setting up exact IDLE alarm...");
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, existingPi);
        }
        else {
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, updateFrequency, existingPi);
        }
    }

    public static void stopUpdates(Context context) {
        Logger.d("UpdateDispatch", "Stop updates");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null when no matching pending intent exists, so stopping with
        // nothing scheduled does not create one; cancelling both the alarm and the pending intent
        // ends the loop.
        PendingIntent existingPi = getUpdatePendingIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (existingPi != null) {
            am.cancel(existingPi);
            existingPi.cancel();
        }
    }

    private void resetUpdateTimer(Context context) {
        // Cancel current timer.
        Logger.d("UpdateDispatch", "Reset updates");

        // read last update time
        LocationStore2.DatabaseHolder session = new LocationStore2.DatabaseHolder(context);
        // A missing update_last_time defaults to now, which gives elapsed 0 and a full-interval
        // wait.
        long elapsed = System.currentTimeMillis() - LocationStore2.getLongSetting(context, "update_last_time", System.currentTimeMillis(), session);

        // Reset the timer.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long freq = LocationStore2.getLongSetting(context, "update_freqency", 15 * 60 * 1000L, session);
        session.close(context);

        // The remaining wait is freq − elapsed clamped to [0, freq]. With freq 900000 and elapsed
        // 300000 it is 600000. An elapsed above freq gives 0 and fires at once, and a negative
        // elapsed from a clock moved back is capped at freq.
        elapsed = Math.max(0, freq-elapsed);
        elapsed = Math.min(elapsed, freq);	// Quick check
        long triggerAt = SystemClock.elapsedRealtime() + elapsed;

        PendingIntent existingPi = getUpdatePendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(existingPi);
        AppLog.debugLog("UpdateDispatch", "Resetting timer to expire in " + elapsed + "ms");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.i("UpdateDispatch", "Resetting updates. Setting up exact IDLE alarm...");
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, existingPi);
        }
        else {
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, freq, existingPi);
        }
    }
    
    /**
     * The SEND_UPDATE action with request code 0 identifies one pending intent, so
     * startLocationUpdate, resetUpdateTimer and stopUpdates all address the same alarm.
     */
    private static PendingIntent getUpdatePendingIntent(Context context, int pendingIntentFlags) {
        Intent i = new Intent(context.getPackageName() + ".update.SEND_UPDATE");
        return PendingIntent.getBroadcast(context, 0, i, pendingIntentFlags);
    }
    
    /**
     * Sends the SEND_UPDATE action that onReceive handles, without an lmode and outside the alarm
     * schedule.
     */
    public static void sendUpdateBroadcast (Context context) {
        Intent i = new Intent(context.getPackageName() + ".update.SEND_UPDATE");
        context.sendBroadcast(i);
    }

    /**
     * Same action with EXTRA_LMODE set; a mode of "push" makes onReceive record a push wakeup
     * before updating.
     */
    public static void sendUpdateBroadcastWithMode (Context context, String mode) {
        Intent i = new Intent(context.getPackageName() + ".update.SEND_UPDATE");
        i.putExtra("EXTRA_LMODE", mode);
        context.sendBroadcast(i);
    }
}
