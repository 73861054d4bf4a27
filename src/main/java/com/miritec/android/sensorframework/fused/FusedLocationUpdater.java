/*
 * Implements UpdateRequester over the Google Play Services fused location client, turning the
 * option map built by FusedLocationSensor into a LocationRequest aimed at a PendingIntent. The
 * client is created only when Play Services reports success at construction. Otherwise isAvailable
 * stays false and requestUpdates and removeUpdates do nothing. A request also needs both fine and
 * coarse location permission and the duration, interval and priority keys.
 */
package com.miritec.android.sensorframework.fused;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.miritec.android.sensorframework.UpdateRequester;

import java.util.Map;

/**
 * Simple class to wrap updates from the Google API Location Services, for use by {@link FusedLocationSensor}.
 */
public class FusedLocationUpdater implements UpdateRequester<PendingIntent> {

    /**
     * Null when Play Services was unavailable at construction, and assigned nowhere else.
     */
    private FusedLocationProviderClient locationClient;
    private Context appContext;

    public FusedLocationUpdater(Context context) {
        appContext = context.getApplicationContext();

        // Only need Google Play Services if we're using this updater.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }
    }

    @Override
    public boolean hasPermission() {
        // Both permissions must be granted, and a null context counts as having no permission.
        return appContext != null
                && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isAvailable() {
        return locationClient != null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestUpdates(PendingIntent pipe, Map<String, Object> optionals) {
        // Any missing precondition makes the call a silent no-op, and no error reaches the caller.
        if (locationClient != null
                && hasPermission()
                && optionals != null
                && !optionals.isEmpty()
                && optionals.containsKey("duration")
                && optionals.containsKey("interval")
                && optionals.containsKey("priority")) {
            // The fastest interval never exceeds the interval
            long interval = (long)optionals.get("interval");
            // The fastest interval falls back to the interval and is capped by it. For example,
            // interval 10000 with fastInterval 15000 becomes 10000.
            long fastInterval = optionals.containsKey("fastInterval")
                    ? (long)optionals.get("fastInterval")
                    : interval;
            if (fastInterval > interval) {
                fastInterval = interval;
            }

            // Map values must be boxed as Long, except priority, which must be an Integer, or
            // these casts throw ClassCastException.
            int priority = (int)optionals.get("priority");

            // Duration from the sensor config becomes the expiration of the request
            long holdDuration = (long)optionals.get("duration");

            // Max wait time for batched location delivery, 0 if not given
            long maxDelay = optionals.containsKey("waitTime")
                    ? (long)optionals.get("waitTime")
                    : 0;

            LocationRequest request = LocationRequest.create();
            request.setInterval(interval);
            request.setFastestInterval(fastInterval);
            request.setPriority(priority);
            request.setExpirationDuration(holdDuration);
            request.setMaxWaitTime(maxDelay);

            // Limit the number of updates if calculable from parameters
            int numUpdates = interval > 0 ? (int)(holdDuration/interval) : 0;
            if (numUpdates > 0) {
                request.setNumUpdates(numUpdates);
            }

            // This same PendingIntent is what removeUpdates later receives to stop delivery.
            locationClient.requestLocationUpdates(request, pipe);
        }
    }

    @Override
    public void removeUpdates(PendingIntent pipe) {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(pipe);
        }
    }
}
