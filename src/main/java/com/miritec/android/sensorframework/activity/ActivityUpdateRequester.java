/*
 * Wraps ActivityRecognitionClient behind UpdateRequester. The client is created once from the
 * given context. Both request and remove are skipped without a client or the activity recognition
 * permission. The detection interval comes from the params map under ActivityUpdateSensorData's
 * property name.
 */
package com.miritec.android.sensorframework.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.miritec.android.sensorframework.UpdateRequester;

import java.util.Map;

/**
 * Activity recognition update requester.
 */
public class ActivityUpdateRequester implements UpdateRequester<PendingIntent> {
    private Context context;
    private ActivityRecognitionClient client;

    public ActivityUpdateRequester(Context context) {
        this.context = context;
        client = ActivityRecognition.getClient(context);
    }

    @Override
    public boolean hasPermission() {
        boolean hasPermission = false;
        if (null != context) {
            // Any result other than PERMISSION_DENIED counts as granted; the check uses this
            // process's own pid and uid.
            hasPermission = (PackageManager.PERMISSION_DENIED !=
                    context.checkPermission("com.google.android.gms.permission.ACTIVITY_RECOGNITION", Process.myPid(),
                            Process.myUid()));
        }
        return hasPermission;
    }

    @Override
    public boolean isAvailable() {
        return null != client;
    }

    @Override
    public void requestUpdates(PendingIntent callback, Map<String, Object> params) {
        if (null != client && hasPermission()) {
            // Without the key, or with a null map, an interval of 0 is requested.
            long detectionIntervalMillis = 0L;
            if (null != params && params.containsKey(ActivityUpdateSensorData.PROP_DETECTION_INTERVAL)) {
                // The value must be a Long; ActivitySensor boxes a long, so another boxed type
                // here would throw ClassCastException.
                detectionIntervalMillis = (Long) params.get(ActivityUpdateSensorData.PROP_DETECTION_INTERVAL);
            }
            client.requestActivityUpdates(detectionIntervalMillis, callback);
        }
    }

    @Override
    public void removeUpdates(PendingIntent callback) {
        // Removal also needs the permission, so after the permission is revoked this call does
        // nothing.
        if (null != client && hasPermission()) {
            client.removeActivityUpdates(callback);
        }
    }
}
