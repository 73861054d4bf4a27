/*
 * Requests GPS-provider location updates from the system LocationManager and removes them again.
 * Updates are delivered to one PendingIntent that is fixed at construction, so the same intent
 * serves both the request and the removal.
 */
package com.selrator.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.selrator.coreEngine.support.CoreLogger;

/**
 * Helper class which request GPS updates
 */
public class GpsLocationRequester {
    protected final Context context;
    private final PendingIntent pendingIntent;
    private final long minTime;
    private final float minDistance;

    private final LocationManager locationManager;

    GpsLocationRequester(Context context, PendingIntent pendingIntent, long minTime, float minDistance) {
        this.context = context;
        this.pendingIntent = pendingIntent;
        this.minTime = minTime;
        this.minDistance = minDistance;
        // The system service is looked up once and kept for both calls.
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * request GPS updates
     *
     * @throws SecurityException
     */
    public void requestUpdates() {
        // Requires the location permission, otherwise a SecurityException is thrown; minTime is in
        // milliseconds and minDistance in meters.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, pendingIntent);
    }

    /**
     * stop GPS updates
     */
    public void stopUpdates() {
        CoreLogger.logDetail("GPS_L_PVR", "stopLocationFetch");
        // Removes only the registration made with this same PendingIntent.
        locationManager.removeUpdates(pendingIntent);
    }


}
