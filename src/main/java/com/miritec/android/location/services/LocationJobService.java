/*
 * Runs background jobs identified by their tag and hands each one off to the EventController
 * service. On Android O and later, two static methods schedule a "power-connected" job and a
 * "network-available" job through FirebaseJobDispatcher with the Google Play driver. When either
 * job fires, onStartJob forwards a heartbeat check only if the last location send is older than
 * the feature-configured update frequency and location tracking is enabled. A "heartbeat-local"
 * job starts a heartbeat timer intent with no checks. The hand-off is a plain service start, so
 * both job callbacks return false and no work stays pending.
 */
package com.miritec.android.location.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.location.LocationPrefs;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.controllers.EventController;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;

public class LocationJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {

        final String tag = job.getTag();

        String msg = "onStartJob " + tag;
        // A tag that matches no case does nothing, and the job still ends as finished.
        switch(tag){
            case "heartbeat-local":
                Context context = this;
                // The explicit class set on the next line makes the app intent target
                // EventController directly.
                Intent localIntent = SharedIntents.getAppIntent(this, ".SharedIntents.ACTION_HEARTBEAT_TIMER");
                localIntent.setClass(context, EventController.class);
                AndroidUtils.startForegroundServiceSafely("LocationJobService", context, localIntent,
                        EventController.class, false);
                break;
            case "power-connected":
            case "network-available":
                long now = System.currentTimeMillis();
                // A default of 0 when no send has been recorded makes the elapsed time huge, so
                // the first power or network event passes the time test.
                final long lastTime = LocationPrefs.getLastLocationSentTime(this, 0);
                long updateInterval = Features.getLocationUpdateFreq(this);
                long timeElapsed = now - lastTime;
                // The comparison is strict. For example, with a 300000 ms interval and a last send
                // 200000 ms ago, the check is skipped. At exactly 300000 ms it is still skipped.
                if (timeElapsed > updateInterval &&
                        LocationUtils.isLocationTrackingEnabled(this)) {
                    FileLoggerApi.logMessage(this, "LocationJobService", "Starting heartbeat check. job id " + tag);
                    context = this;
                    Intent intent = SharedIntents.getAppIntent(this, ".SharedIntents.ACTION_SCHEDULED_JOB_HEARTBEAT_CHECK");
                    intent.setClass(context, EventController.class);
                    AndroidUtils.startForegroundServiceSafely("LocationJobService", context, intent,
                            EventController.class, false);
                }
                break;
        }

        // Returning false tells the dispatcher the job is complete, because the foreground service
        // start does not wait for any result.
        return false;
    }

    public static void schedulePowerConnectedJob(Context context) {
        // On versions below O this returns without scheduling anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // The schedule result code is only logged, not checked.
        int result = dispatcher.schedule(
                dispatcher.newJobBuilder()
                        .setService(LocationJobService.class)
                        .setTag("power-connected")
                        .b(false)
                        .a(true)
                        .setConstraints(2, 4)
                        .setLifetime(1)
                        .build());
        FileLoggerApi.logMessage(context, "LocationJobService", "scheduling power connected job result " + result);
    }

    public static void scheduleNetworkAvailableJob(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // The builder calls match the power-connected job except for the single constraint value.
        int result = dispatcher.schedule(
                dispatcher.newJobBuilder()
                        .setService(LocationJobService.class)
                        .setTag("network-available")
                        .b(false)
                        .a(true)
                        .setConstraints(2)
                        .setLifetime(1)
                        .build());
        FileLoggerApi.logMessage(context, "LocationJobService", "scheduling network available job result " + result);
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false asks the dispatcher not to reschedule a stopped job.
        return false;
    }
}
