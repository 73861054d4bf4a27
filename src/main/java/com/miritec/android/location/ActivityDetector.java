/*
 * Manages short bursts of Google Play activity recognition updates through one shared instance.
 * Start and stop requests go straight to the GoogleApiClient when it is connected; otherwise they
 * are parked in startIntent or stopIntent and finished in onConnected. Each successful start also
 * arms an elapsed-realtime alarm ten seconds ahead whose broadcast reaches
 * ActivityDetectorReceiver, which calls stop(), so updates run only until that alarm fires. When
 * the falxBatteryMonitorAndroid feature is enabled, each start and stop is also reported to
 * FalxManager under one label.
 */
package com.miritec.android.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.falx.FalxManager;

/**
 * Use activity detector to setup and wait for activity updates from the
 * detectors
 */
public class ActivityDetector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ActivityDetector instance;
    private final GoogleApiClient apiClient;
    /**
     * Interval for a start request that is waiting for the connection; set only together with
     * startIntent.
     */
    private long detectionIntervalMs = 0;
    /**
     * Start request parked while the client connects; onConnected issues it and clears it.
     */
    private PendingIntent startIntent;
    /**
     * Stop request parked while the client connects; onConnected handles it before any parked
     * start, then clears it.
     */
    private PendingIntent stopIntent;
    /**
     * Application context when one was given, so the singleton does not keep an activity alive.
     */
    private Context context;
    private boolean falxEnabled;
    private FalxManager falxMonitor;

    /**
     * Connects at once, so the client is usually connected or connecting by the time start or stop
     * is called.
     */
    private ActivityDetector(Context context) {
        apiClient = new GoogleApiClient.Builder(context).addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        apiClient.connect();

        this.context = context != null ? context.getApplicationContext() : context;
        falxEnabled = Features.isEnabledForAnyCircle(context,
            "falxBatteryMonitorAndroid");
        // The feature flag is read only here, and getInstance never builds a second instance, so a
        // later change to the flag does not affect this one.
        if (falxEnabled) {
            falxMonitor = FalxManager.getInstance(this.context);
            falxMonitor.logEvent("ActivityDetection-legacy",
                "activities-on");
        }
    }

    /**
     * Requires the accelerometer system feature and, when a SensorManager is returned, a
     * significant-motion sensor; a missing SensorManager counts as a pass and a null context as a
     * fail.
     */
    private boolean hasAccelerometer() {
        if (context == null) {
            return false;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            return false;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) != null;
    }

    /** Create the intent that receives activity updates */
    private PendingIntent createStartIntent() {
        // Rebuilt on each call with the same action, package and request code, so a later call
        // yields a PendingIntent matching the one registered in start, which stopUpdates needs in
        // order to remove it.
        String pkgName = context.getPackageName();
        Intent intent = new Intent(pkgName + ".CustomIntent.ACTION_REQUEST_ACTIVITY_DETECTION");
        intent.setPackage(pkgName);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Create a stop intent */
    private PendingIntent createStopIntent() {
        String pkgName = context.getPackageName();
        // Explicit component plus the cancel action make this differ from the start intent, so it
        // is a separate PendingIntent that cancelAlarm can match to clear the alarm set by
        // scheduleAlarm.
        Intent intent = new Intent(context, ActivityDetectorReceiver.class);
        intent.setAction(pkgName + ".CustomIntent.ACTION_CANCEL_ACTIVITY_DETECTION");
        intent.setPackage(pkgName);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Stop activity updates */
    private void stopUpdates() {
        PendingIntent localStartIntent = createStartIntent();
        // Without the permission nothing is removed and nothing is parked.
        if (localStartIntent == null || !hasActivityPermission(context)) {
            return;
        }
        if (apiClient != null && apiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, localStartIntent);
            localStartIntent.cancel();
            if (falxEnabled) {
                falxMonitor.stopMonitoring("ActivityDetection-legacy");
            }
        } else {
            // The start intent is parked because removal has to name the PendingIntent that was
            // registered.
            stopIntent = localStartIntent;
            apiClient.connect();
        }
    }

    /**
     * Only a connected client is disconnected; a connection still in progress is left alone, so a
     * stop parked by stopUpdates can still complete.
     */
    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * The context from the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static ActivityDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (ActivityDetector.class) {
                if (instance == null) {
                    instance = new ActivityDetector(context);
                }
            }
        }
        return instance;
    }

    /** Stop detection */
    public void stop() {
        // Runs before disconnectClient so a connected client removes updates before the connection
        // is dropped.
        stopUpdates();
        disconnectClient();
    }

    /**
     * Start detection
     *
     * @param frequency interval between activity checks in ms
     */
    @SuppressWarnings("unused") public void start(long frequency) {
        // A call rejected here is not parked, so it will not run when the client later connects.
        PendingIntent localStartIntent = createStartIntent();
        if (localStartIntent == null || !hasAccelerometer() || !hasActivityPermission(context)) {
            return;
        }
        if (apiClient != null && apiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(apiClient, frequency, localStartIntent);
            if (falxEnabled) {
                falxMonitor.startMonitoring("ActivityDetection-legacy");
            }
            // Clearing any earlier shutdown alarm first gives each start a full 10,000 ms before
            // ActivityDetectorReceiver calls stop.
            cancelAlarm();
            scheduleAlarm(10000L);
        } else {
            // onConnected later requests updates with this interval and arms the same alarm.
            startIntent = localStartIntent;
            detectionIntervalMs = frequency;
            apiClient.connect();
        }
    }

    /**
     * called when the GooglePlayServicesClient has connected successfully. If a request to start or stop activity
     * updates is present, complete it
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Parked requests stay in place when permission is missing, so a later connection may
        // still complete them.
        if (!hasActivityPermission(context)) {
            return;
        }
        // A parked stop wins over a parked start; the start, if any, stays parked until the next
        // onConnected.
        if (stopIntent != null && apiClient != null) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, stopIntent);
            if (falxEnabled) {
                falxMonitor.stopMonitoring("ActivityDetection-legacy");
            }
            stopIntent.cancel();
            stopIntent = null;
        } else if (startIntent != null && apiClient != null && hasAccelerometer()) {
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(apiClient, detectionIntervalMs, startIntent);
            if (falxEnabled) {
                falxMonitor.startMonitoring("ActivityDetection-legacy");
            }
            startIntent = null;
            cancelAlarm();
            scheduleAlarm(10 * 1000L);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        //do nothing
    }

    /**
     * Called when the client encounters an unrecoverable failure in establishing connection
     *
     * @param result the failure code containing details of failure. Typically contains an intent that the user can
     * call to resolve failure.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs; parked requests are kept and no reconnect is attempted here.
        L360Log
                .logError("ActivityDetector", "GooglePlayServicesClient connection failure: " + "result " + result
                        .getErrorCode() + ", " + result.toString());
    }

    /** Schedule an alarm after the given delay which will shut down activity detection */
    public void scheduleAlarm(long futureTimeMs) {
        // ELAPSED_REALTIME_WAKEUP counts time since boot including sleep and wakes the device, so
        // 10000 fires ten seconds after this call.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + futureTimeMs, createStopIntent());
    }

    /** Cancel a previously requested alarm */
    public void cancelAlarm() {
        // Matches by the stop PendingIntent, which createStopIntent rebuilds the same way every
        // time.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(createStopIntent());
    }

    private boolean hasActivityPermission(Context context) {
        // On API 22 (LOLLIPOP_MR1) and lower the runtime check is skipped and permission counts as
        // granted; newer versions check the Play services activity recognition permission.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || ContextCompat.checkSelfPermission(context,
            "com.google.android.gms.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
    }
}
