package com.selrator.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.error.ErrorInfo;

/**
 * Base class to request and handle location updates
 */
public abstract class LocationManagerBase {
    private Handler handler;
    private GpsLocationRequester requester;
    private long minTime;
    private float minDistance;
    protected final Context context;

    LocationManagerBase(Context context, long minTime, float minDistance) {
        // Application context, so the Handler and requester never hold an Activity.
        this.context = context.getApplicationContext();
        // Start and stop both post to the main looper, so they run in the order they were called.
        handler = new Handler(Looper.getMainLooper());
        this.minTime = minTime;
        this.minDistance = minDistance;
    }

    private void startUpdates() {
        // Request location updates on the main thread for time and distance
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both fine and coarse permission must be granted. Otherwise no updates are
                // requested and error 220100 goes to onError.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    requester.requestUpdates();
                } else {
                    // no permission - hence report the error
                    onError(new ErrorInfo("ErrorObtainingPermission", 220100, "Location Permission denied"));
                }
            }
        });
    }

    private void stopUpdates() {
        // Stop location updates on the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the requester created by the latest registerForUpdates.
                if (requester != null) {
                    requester.stopUpdates();
                }
            }
        });
    }

    /**
     * Error during location updates
     * @param errorInfo info of the error occurred
     */
    protected abstract void onError(ErrorInfo errorInfo);

    /**
     * provide a intent to listen to GPS events
     * @return pending intent for the GPS updates
     */
    protected abstract PendingIntent createPendingIntent();

    /**
     * Register for GPS updates
     */
    void registerForUpdates() {
        CoreLogger.logDetail("LOC_MGR_B", "onConnect - register for Location updates via ISensorListener");
        // An exception from createPendingIntent is only logged. Updates do not start, and onError
        // is not called.
        try {
            PendingIntent pendingIntent = createPendingIntent();
            // A new requester is built on each register. The posted task reads the field when it
            // runs.
            requester = new GpsLocationRequester(context, pendingIntent, minTime, minDistance);
            startUpdates();
        } catch (Exception e) {
            CoreLogger.logTagged("LOC_MGR_B", "onConnect - Exception", e.getLocalizedMessage());
        }
    }

    /**
     * Unregister for GPS updates
     */
    void unregisterForUpdates() {
        CoreLogger.logDetail("LOC_MGR_B", "unregisterFromLocationUpdates - Unregister from Location updates");

        stopUpdates();
    }

}
