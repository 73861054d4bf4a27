/*
 * Judges whether a new location fix is plausible before it is recorded. acceptLocation reads the
 * last recorded fix, stores the new one among the recent fixes, reloads them and runs the speed
 * check. Only a passing fix goes to the recorder, whose result is returned. The store and read
 * helpers are synchronized on the class.
 */
package com.miritec.android.location.batching;

import android.content.Context;
import android.location.Location;

import com.miritec.android.location.LocationStore2;
import com.miritec.android.location.LocationDatabaseHelper;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.MiscUtils;

import java.util.List;

public class LocationFilter {

	private static boolean isImpossibleSpeed(Location location, Location lastLocation) {
		// Meters become miles and milliseconds become hours, so speed is in mph; e.g. 100 miles in
		// 360000 ms gives 100 / 0.1 = 1000 mph.
		double distance = location.distanceTo(lastLocation) / 1609.34;
		double time = location.getTime() - lastLocation.getTime();
		// Equal or reversed timestamps give no speed and count as possible.
		if (time <= 0) {
			return false;
		}
		double speed = distance / (time / 3600000.0f);
		// Jumps over 50 miles may reach 700 mph; shorter ones are capped at 175 mph.
		if (distance > 50.0f) {
			return speed > 700.0f;
		} else {
			return speed > 175.0f;
		}
	}

    private static boolean isBeyondAccuracy(Location location, Location lastLocation) {
        float distance = location.distanceTo(lastLocation);
        // Compares the gap against three quarters of the summed accuracy radii; e.g. 40 m and 60 m
        // give a 75 m threshold.
        return distance > (location.getAccuracy() + lastLocation.getAccuracy()) * 0.75f;
    }

    public static boolean isSimilarLocation(Location first, Location second) {
        return MiscUtils.isSignificantlyMoved(first, second);
    }

    public static boolean isSameLocation(Location first, Location second) {
        // Needs exact equality of latitude, longitude and accuracy; null on either side never
        // matches.
        return first != null && second != null && first.getLatitude() == second.getLatitude()
                && first.getLongitude() == second.getLongitude() && first.getAccuracy() == second.getAccuracy();
    }

    public static synchronized List<Location> getRecentLocations(Context ctx) {
        LocationDatabaseHelper db = new LocationDatabaseHelper(ctx);
        List<Location> result = db.getAllLocations();
        db.close();
        return result;
    }

    public static synchronized void storeLocation(Context ctx, Location location) {
        storeLocation(ctx, location, true);
    }

    public static synchronized void storeLocation(Context ctx, Location location, boolean deletePreviousLocation) {
        LocationDatabaseHelper db = new LocationDatabaseHelper(ctx);
        db.saveLocation(location);
        db.close();
	}

    public static boolean passesSpeedCheck(Location location, Location lastLocation, List<Location> recentLocations) {

        if (lastLocation == null) {
            // no check to do
            return true;
        }

        // is this possible?
        if (location != null && lastLocation != null && recentLocations != null) {
            // An impossible speed alone is not enough: one recent fix beyond accuracy discards the
            // new fix, while an empty list lets it pass.
            if (isImpossibleSpeed(location, lastLocation)) {
                for (Location recent : recentLocations) {
                    if (isBeyondAccuracy(recent, location)) {

                        Metrics.logEvent("location-discarded-speed-check");

                        // doesn't pass check, discard
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean acceptLocation(Context ctx, Location location) {
        Location lastLocation = LocationStore2.getLastLocationInfo(ctx, null).location;

        // Stored before the check, so the fix stays among the recent fixes even when the check
        // rejects it.
        storeLocation(ctx, location);

        List<Location> recentLocations = getRecentLocations(ctx);

        if (passesSpeedCheck(location, lastLocation, recentLocations)) {
            return LocationStore2.recordLocation(ctx, location, null);
        } else {
            return false;
        }
    }
}
