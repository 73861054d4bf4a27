/*
 * Subscribes and unsubscribes a PendingIntent for activity transition updates through the Play
 * Services ActivityRecognitionClient obtained from the given context. requestUpdates and
 * removeUpdates both check that the client exists and that hasPermission holds, and do nothing
 * otherwise. requestUpdates takes the ActivityTransitionRequest from the tags map under the key
 * "activityTransitionRequest".
 */
package com.miritec.android.sensorframework.activity_transition;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.miritec.android.sensorframework.UpdateRequester;

import java.util.Map;

public class ActivityTransitionRequester implements UpdateRequester<PendingIntent> {

    private Context context;
    private ActivityRecognitionClient client;

    public ActivityTransitionRequester(Context context) {
        this.context = context;
        this.client = ActivityRecognition.getClient(context);
    }

    @Override
    public boolean hasPermission() {
        boolean hasPermission = false;
        if (this.context != null) {
            int permissionState = this.context.checkPermission(
                    "com.google.android.gms.permission.ACTIVITY_RECOGNITION", android.os.Process.myPid(),
                    android.os.Process.myUid());
            // Any result other than PERMISSION_DENIED counts as granted, and a null context gives
            // false.
            hasPermission = permissionState != PackageManager.PERMISSION_DENIED;
        }
        return hasPermission;
    }

    @Override
    public boolean isAvailable() {
        return this.client != null;
    }

    @Override
    public void requestUpdates(PendingIntent callbackIntent, Map<String, Object> tags) {
        if (this.client != null && hasPermission()) {
            ActivityTransitionRequest request = null;
            if (tags != null) {
                // The stored value is cast directly, so an entry of another type throws
                // ClassCastException. Null tags or a missing entry skip the subscription without
                // any signal to the caller.
                request = (ActivityTransitionRequest) tags.get("activityTransitionRequest");
            }
            if (request != null) {
                this.client.requestActivityTransitionUpdates(request, callbackIntent);
            }
        }
    }

    @Override
    public void removeUpdates(PendingIntent callbackIntent) {
        if (this.client != null && hasPermission()) {
            this.client.removeActivityTransitionUpdates(callbackIntent);
        }
    }
}
