package com.miritec.android.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.miritec.android.core.models.gson.LocationPutResponse;
import com.miritec.android.location.LocationStore2.DatabaseHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geofence policy: on each accurate fix it finds the nearest geofence, keeps an arriving/leaving
 * flag per place id and sends a fence violation when that flag flips. The scheduling hooks return
 * 0 or false and the lifecycle hooks do nothing.
 */
public class GeofencePolicy implements LocatePolicy {
    /**
     * Accuracy limit in meters. Fixes whose accuracy radius is larger than 250 m are not checked
     * against geofences.
     */
    private static final float DEFAULT_MIN_ACCURACY = 250.0f;

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onEvent(Context context, String event) {

    }

    @Override
    public boolean onCheck(Context context, LocationStore2.DatabaseHolder databaseHolder) {
        return false;
    }

    @Override
    public boolean onSessionCheck(Context context, DatabaseHolder databaseHolder) {
        return false;
    }

    @Override
    public long getMinInterval(Context context) {
        return 0L;
    }

    @Override
    public long getMaxInterval(Context context) {
        return 0L;
    }

    @Override
    public long getTimeout(Context context) {
        return 0L;
    }

    @Override
    public boolean onLocation(Context context, Location location, boolean stored) {
        // A null fix is not evaluated and still reports true.
        if (location == null) return true;

        // A coarse fix is skipped so a wide error circle cannot flip a fence state. Exactly 250 m
        // is still evaluated.
        if (location.getAccuracy() > DEFAULT_MIN_ACCURACY) {
            String name = "locationNotify: poor accuracy of " + location.getAccuracy();
            String detail = "Poor accuracy = " + location.getAccuracy() + ". Skipping GF check";
        } else {
            evaluateGeofences(context, location);
        }

        // Returns true whether or not the fix was evaluated.
        return true;
    }

    /**
     * The provider field of the returned location holds the place id that was nearest when it was
     * saved, not a location provider.
     */
    private Location getStoredLocation(Context context, DatabaseHolder databaseHolder) {
        return LocationStore2.getCustomLocation(context, "GeofenceLocation", databaseHolder);
    }

    /**
     * This overwrites the provider of the passed location with the place id.
     */
    private void setStoredLocation(Context context, Location location, String provider, DatabaseHolder databaseHolder) {
        //use provider variable to store place id.
        location.setProvider(provider);
        LocationStore2.saveCustomLocation(context, location, "GeofenceLocation", databaseHolder);
    }

    /**
     * Per-place flag under key "GeofencePolicyState-<placeId>". True means the last recorded
     * direction was arriving (inside).
     */
    private boolean getPolicyState(Context context, String placeId, DatabaseHolder databaseHolder) {
        return LocationStore2.getBooleanSetting(context, "GeofencePolicyState-" + placeId, databaseHolder);
    }

    private void setPolicyState(Context context, String id, boolean isArriving, DatabaseHolder databaseHolder) {
        LocationStore2.saveBooleanSetting(context, "GeofencePolicyState-" + id, isArriving, databaseHolder);
    }

    /**
     * Sends {"zone_id", "direction"} as a "fence_violation" string through LocationDispatch under
     * "geo". Direction is "arriving" for true and "leaving" for false.
     */
    private void sendFenceViolation(Context context, boolean isArriving, String placeId) {
        JSONObject fenceJSON = new JSONObject();
        try {
            fenceJSON.put("zone_id", placeId);
            fenceJSON.put("direction", isArriving ? "arriving" : "leaving");

        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

        Bundle options = new Bundle();
        options.putString("fence_violation", fenceJSON.toString());
        LocationDispatch.processLocationUpdate(context, "geo", options);
    }

    /**
     * The holder opened here is closed before each return.
     */
    private void evaluateGeofences(Context context, Location location) {
        //get initialized db.
        DatabaseHolder databaseHolder = new DatabaseHolder(context);

        // With no geofences or a null list, nothing is read or written.
        List<LocationPutResponse.Place> geofences = LocationStore2.getGeofences(context);
        if (location != null && geofences != null && !geofences.isEmpty()) {
            Location stored = getStoredLocation(context, databaseHolder);

            String storedPlaceId = "";
            if (stored != null) {
                storedPlaceId = stored.getProvider();
            }

            float min = Float.MAX_VALUE;
            Location minGf = null;
            Location storedGf = null;
            for (LocationPutResponse.Place geofence : geofences) {
                //location : provider contains the place id.
                Location geo = new Location(geofence.id);
                geo.setAccuracy(Float.parseFloat(geofence.radius));
                geo.setLatitude(Double.parseDouble(geofence.latitude));
                geo.setLongitude(Double.parseDouble(geofence.longitude));

                //if stored location exists and id is the same as current geofence then store.
                if (storedPlaceId.equals(geo.getProvider())) {
                    // storedGf stays null when the stored place id is no longer in the list.
                    storedGf = geo;
                }

                float distance = location.distanceTo(geo);
                // The strict comparison keeps the earlier geofence on a tie.
                if (distance < min) {
                    min = distance;
                    minGf = geo;
                }
            }

            // minGf stays null only if no distance compares below Float.MAX_VALUE, as with NaN
            // distances.
            if (minGf == null) {
                databaseHolder.close(context);
                return;
            }

            //compute closest geofence's current distance.
            float distance = location.distanceTo(minGf);
            float range = minGf.getAccuracy();
            String placeId = minGf.getProvider();

            //if no stored location then this is the first location, make it the stored location
            if (stored == null) {
                setStoredLocation(context, location, placeId, databaseHolder);
                // The first state is set without sending a violation. For example, radius 100 and
                // distance 40 give arriving (true) and no message.
                setPolicyState(context, placeId, distance < range, databaseHolder);
                databaseHolder.close(context);
                return;
            }

            //compute how far this location is from the stored location.
            float moveDist = location.distanceTo(stored);

            // When the nearest fence changed and the old one still exists, the old one is checked
            // first. This reports leaving the old place before arriving at the new one.
            boolean validDistance = (storedGf != null) && !placeId.equals(storedPlaceId);
            if (validDistance) {
                float distToStoredGF = location.distanceTo(storedGf);
                float moveToStoredGF = stored.distanceTo(storedGf);
                boolean storedState = getPolicyState(context, storedPlaceId, databaseHolder);

                // determine if we are entering or leaving the stored
                // geofence and if so, send violation message
                boolean isTransition = shouldTransition(distToStoredGF, moveToStoredGF, storedState, storedGf);

                if (isTransition) {
                    // The direction sent is the flip of the stored flag, so a true (arriving) flag
                    // produces "leaving".
                    sendFenceViolation(context, !storedState, storedPlaceId);
                    setPolicyState(context, storedPlaceId, !storedState, databaseHolder);
                }
            }

            // True here means the last recorded direction for this place was arriving.
            boolean left = getPolicyState(context, placeId, databaseHolder);
            boolean isTransition = shouldTransition(distance, moveDist, left, minGf);
            if (isTransition) {
                //if there was a state transition.
                sendFenceViolation(context, !left, placeId);
                setPolicyState(context, placeId, !left, databaseHolder);
            }

            databaseHolder.close(context);
        } else {
            databaseHolder.close(context);
        }
    }

    /**
     * v is the current arriving flag for the fence. Inside means a distance strictly below the
     * radius. A distance equal to the radius counts as outside, so radius 100, distance 100 and v
     * true give a leaving transition.
     */
    private boolean shouldTransition(float distance, float movement, boolean v, Location geofence) {
        /*
         * A transition happens in one of these cases:
         * 1.) We are currently in a leaving state but are now within
         *     the geofence radius.
         *
         * 2.) We are currently in an arriving state and are now outside
         *     the geofence radius.
         */
        //we are within the radius.
        if (distance < geofence.getAccuracy()) {
            //were we in this geofence before? if we have not then this is good.
            if (!v) return true;
        } else {
            // Leaving state:
            if (v) {
                //Were we in this fence before?
                // If we were previously in, then this location update is for leaving the fence.
                return true;
            }
        }
        return false;
    }
}
