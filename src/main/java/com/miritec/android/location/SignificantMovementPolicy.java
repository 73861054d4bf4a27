/*
 * Decides, when its location cycle stops, whether the device has moved far enough to start the
 * move policy. A persisted netActive flag drives onCheck and the interval getters, which return 0
 * while the flag is false; onStart and onStop both clear it. The lifecycle methods and getters
 * open their own DatabaseHolder and close it before returning.
 */
package com.miritec.android.location;

import android.content.Context;
import android.location.Location;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.location.database.DispatchedPointsDbHelper;
import com.miritec.android.shared.utils.MetricsApi;

public class SignificantMovementPolicy implements LocatePolicy {

	/**
	 * Used only while netActive is set: a 30 s minimum interval, and a 3 s value returned by
	 * getTimeout and getMaxInterval.
	 */
	private static final long MIN_INTERVAL = 30000L;
	private static final long TIMEOUT = 3000L;

	@Override
	public void onStop(Context context) {
        // The distance check runs first; then the flag is cleared and the active policies'
        // requests are reapplied on the same holder.
        final LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);
		checkMovementDistance(context, db);
        LocationStore2.saveBooleanSetting(context, "SignificantMovementPolicy-netActive", false, db);

		// re-apply the location requests of the active policies
		LocationDispatch.applyLocationRequests(context, db);
		db.close(context);
	}

	/**
	 * Check how far the device has moved and start a move request once the threshold is passed
	 * @param ctx
	 */
	private void checkMovementDistance(final Context ctx, LocationStore2.DatabaseHolder db) {
		// Without a stored last location, nothing is checked.
		LocationStore2.LastLocationInfo lastLocInfo = LocationStore2.getLastLocationInfo(ctx, db);
		Location lastLocation = lastLocInfo.location;
		if (lastLocation == null) return;

		double metersMoved;

		// With movementPolicy2, the distance is measured from the last dispatched point and counts
		// only when the last location is newer than that point. Otherwise the stored distance
		// traveled since the last location's time is used.
		if (Features.isEnabledForAnyCircle(ctx, "movementPolicy2")) {
			DispatchedPointsDbHelper dPHelper = new DispatchedPointsDbHelper(ctx);
			Location lastSent = dPHelper.getLastPoint();
			dPHelper.close();

			// Distance from the last dispatched point, if the last location is newer than it.
			if (lastSent != null && lastLocation.getTime() > lastSent.getTime()) {
				metersMoved = lastSent.distanceTo(lastLocation);
			} else {
				metersMoved = 0;
			}
		} else {
			metersMoved = LocationStore2.getDistanceTraveled(ctx, lastLocation.getTime(), db);

		}
		final long MOVEMENT_THRESHOLD = 50; //meters

        // The comparison is strict, so exactly 50 m does not respond. A last point 60 m from the
        // last dispatched one passes, and the move policy starts after duplicate cell locations
        // and older locations are pruned.
        boolean responded = metersMoved > MOVEMENT_THRESHOLD;

        if (responded) {

            LocationStore2.removeDuplicateCellLocations(ctx, db);
            LocationStore2.deleteLocationsOlderThan(ctx, lastLocation, db);
            LocationDispatch.startPolicyWithLocationMode(ctx, "move", null);
            MetricsApi.trackAnswersEvent(ctx, "movement_responded");
        }
    }


	@Override
	public boolean onCheck(Context ctx, LocationStore2.DatabaseHolder db) {
		return (LocationStore2.getBooleanSetting(ctx, "SignificantMovementPolicy-netActive", db));
	}

	@Override
	public boolean onSessionCheck(Context ctx, LocationStore2.DatabaseHolder db) {
		return false;
	}

	@Override
	public boolean onLocation(Context ctx, Location l, boolean forced) { 
		return true; 
	}

	@Override
	public void onEvent(Context ctx, String intent) { }

	@Override
	public long getMinInterval(Context context) {
        final LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);
        long value = LocationStore2.getBooleanSetting(context, "SignificantMovementPolicy-netActive", db) ? MIN_INTERVAL : 0;
		db.close(context);
		return value;
	}

	@Override
	public long getTimeout(Context context) {
        final LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);
		long value = LocationStore2.getBooleanSetting(context, "SignificantMovementPolicy-netActive", db) ? TIMEOUT : 0;
        db.close(context);
        return value;
	}

	@Override
	public long getMaxInterval(Context context) {
        final LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);
		long value = LocationStore2.getBooleanSetting(context, "SignificantMovementPolicy-netActive", db) ? TIMEOUT : 0;
        db.close(context);
		return value;
	}

	@Override
	public void onStart(Context context) {
		// Cancels the movement wakeup and clears the flag, so the policy starts out inactive.
		final LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);
		// Stop outstanding keep awake.
		LocationDispatch.cancelWakeup(context, "movement");

        LocationStore2.saveBooleanSetting(context, "SignificantMovementPolicy-netActive", false, db);
        db.close(context);
	}
}
