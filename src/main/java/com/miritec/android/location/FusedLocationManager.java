/*
 * Wraps one shared GoogleApiClient for the fused location provider. requestLocationUpdates and
 * removeLocationUpdates act at once when the client is connected; otherwise they store one pending
 * request or one pending removal and start a connection, and onConnected completes the removal
 * first, then the request. A connection failure sets a flag that makes isAvailable return false
 * until the next successful connection.
 */
package com.miritec.android.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;

/**
 * Simplifies interaction with Google Play Services and the fused location service.
 */
public class FusedLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created on the first getInstance call; later calls return it whatever context they pass.
     */
    private static FusedLocationManager instance;
    private final GoogleApiClient apiClient;
    private Context context;
    /**
     * Pending removal; only the latest is kept, since a second removal before connecting replaces
     * the first.
     */
    private PendingIntent pendingIntent;
    /**
     * Pending request; a later request made before connecting replaces it.
     */
    private LocationUpdateRequest pendingLocationRequest;
    /**
     * Set by onConnectionFailed and cleared by onConnected.
     */
    private boolean connectionFailed = false;

    public static boolean isAvailable(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        } else {
            // Creating the shared instance here also starts its connection when none exists yet.
            return !getInstance(context).connectionFailed;
        }
    }

    /** Request location updates from the fused location api */
    public static void requestLocationUpdates(Context context, LocationUpdateRequest locationUpdateRequest) {
        GoogleApiClient apiClient = getInstance(context).apiClient;
        if (apiClient.isConnected()) {
            if (AndroidUtils.isLocationPermissionGranted(context)) {
                // When permission is missing nothing is stored, so the request is dropped after
                // the log.
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationUpdateRequest.locationRequest, locationUpdateRequest.pendingIntent);
            } else {
                L360Log.logError("FusedLocation", "Location permission is denied");
            }
        } else {
            // Any earlier pending request is overwritten.
            getInstance(context).pendingLocationRequest = locationUpdateRequest;
            apiClient.connect();
        }
    }

    /** Remove location updates from the fused location api */
    public static void removeLocationUpdates(Context context, PendingIntent pendingIntent) {
        GoogleApiClient apiClient = getInstance(context).apiClient;
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, pendingIntent);
                // Cancelled after removal so the PendingIntent can no longer be sent.
                pendingIntent.cancel();
            } else {
                getInstance(context).pendingIntent = pendingIntent;
                apiClient.connect();
            }
        } else {
            throw new IllegalStateException("GooglePlayServices unavailable");
        }
    }

    /** Disconnect from Google Play services */
    public static void disconnect(Context context) {
        GoogleApiClient apiClient = getInstance(context).apiClient;
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        } else {
            throw new IllegalStateException("GooglePlayServices unavailable");
        }
    }

    protected static FusedLocationManager getInstance(Context context) {
        // Check if Google Play Services are present on device
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Only logged; an instance is still created and its client still tries to connect.
            L360Log.logError("FusedLocation", "GooglePlayServices unavailable, result = " + resultCode);
        }

        if (instance == null) {
            instance = new FusedLocationManager(context);
        }
        return instance;
    }

    public Location getLastLocation(Context context) {
        // Returns null without permission or a connected client; no connection is started here.
        if (AndroidUtils.isLocationPermissionGranted(context) && apiClient != null && apiClient.isConnected()) {
            return LocationServices.FusedLocationApi.getLastLocation(apiClient);
        } else {
            return null;
        }

    }

    public FusedLocationManager(Context context) {
        // Connecting here means the first request or removal usually finds the client connected or
        // connecting.
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        apiClient.connect();
        this.context = context.getApplicationContext();
    }

    /**
     * called when the GooglePlayServicesClient has connected successfully. If a request to start or remove location
     * updates is present, complete it
     */
    @Override
    public void onConnected(Bundle bundle) {
        // A successful connection clears an earlier failure so isAvailable can return true again.
        if (connectionFailed) {
            connectionFailed = false;
        }

        // Complete a pending removal of location updates
        if (pendingIntent != null) {
            // Removal runs before the pending request, so a queued request survives a queued
            // removal of the same PendingIntent.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, pendingIntent);
            pendingIntent.cancel();
            pendingIntent = null;
        }

        if (pendingLocationRequest != null) {
            // Permission is checked at connection time, not when the request was queued; either
            // way the pending request is cleared.
            if (AndroidUtils.isLocationPermissionGranted(context)) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, pendingLocationRequest.locationRequest, pendingLocationRequest.pendingIntent);
            } else {
                L360Log.logError("FusedLocation", "Location permission is denied");
            }
            pendingLocationRequest = null;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        //Do nothing
    }

    /**
     * Called when the location client encounters an unrecoverable failure in establishing connection
     *
     * @param result the failure result containing details of failure. May contain an intent to resolve the issue.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Makes isAvailable return false until the next onConnected.
        connectionFailed = true;
        L360Log
                .logError("FusedLocation", "GooglePlayServicesClient connection failure: " + "result" + " " + result
                        .getErrorCode() + ", " + result.toString());
    }

    /**
     * Pairs the LocationRequest settings with the PendingIntent that receives the results, so both
     * can be held as one pending request.
     */
    public static class LocationUpdateRequest {
        public PendingIntent pendingIntent;
        public LocationRequest locationRequest;

        public LocationUpdateRequest(PendingIntent pendingIntent, LocationRequest locationRequest) {
            this.pendingIntent = pendingIntent;
            this.locationRequest = locationRequest;
        }
    }
}
