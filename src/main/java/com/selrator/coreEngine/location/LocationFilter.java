package com.selrator.coreEngine.location;

import android.location.Location;

import java.util.List;

public class LocationFilter {

	private long lastTimeMillis = 0;

	private float lastHeading = 0;

	private LocationListener listener;

	private LocationPoint previousPoint;

	private LocationPoint lastAccepted;

	// Set when a point was deferred instead of accepted
	private boolean pendingCandidate;

	public LocationFilter(LocationListener listener) {
		this.listener = listener;
	}

	/**
	 * Location times are in milliseconds. The first point is always marked, and later ones only
	 * when at least 5 ms have passed since the last marked point. lastTimeMillis advances only
	 * when a point is marked.
	 */
	private void markAccepted(LocationPoint point) {
		if (lastTimeMillis == 0 || point.getLocation().getTime() - lastTimeMillis >= 5L) {
			point.setForceValid(true);
			lastTimeMillis = point.getLocation().getTime();
		}
	}

	private void accept(LocationPoint point) {
		markAccepted(point);
		listener.onPointAccepted(point);
		lastAccepted = point;
		pendingCandidate = false;
	}

	private void defer(LocationPoint point) {
		pendingCandidate = true;
	}

	/**
	 * Order of checks: the first point is always accepted. A flagged point is accepted unless its
	 * flags equal 8 exactly. Otherwise a point more than 30 m from the last accepted one is
	 * accepted. A nearer point must be valid and, with turn suppression on, must show a bearing
	 * change over 1 degree.
	 */
	public void process(LocationPoint point, boolean canAccept90DegreeTurn) {
		//If last accepted location is null, then do accept this point
		if (lastAccepted == null) {
			accept(point);
		//If current point has been flagged to consider and accept the point
		} else if (point.hasFlags()) {
			//A point whose only flag is 8 is deferred
			if (point.getFlags() != 8) {
				accept(point);
			} else {
				defer(point);
			}
		} else {
			//check if can accept this point
			float[] results = new float[4];
			Location.distanceBetween(lastAccepted.getLocation().getLatitude(),
					lastAccepted.getLocation().getLongitude(),
					point.getLocation().getLatitude(),
					point.getLocation().getLongitude(), results);

			//If there is more than 30 meters from the last added point, then go ahead and accept this point
			if (results[0] > 30.0F) {
				accept(point);
			} else {
				//If found a very good accurate data point
				if (point.isValid()) {
					//If the option to suppress angle driven points is off, then just accept this point.
					if (!canAccept90DegreeTurn) {
						accept(point);
					} else {
						float angle = 0;
						if (results.length > 2) {
							// distanceBetween puts the final bearing in results[2] when the array
							// has at least three slots.
							angle = results[2];
						}

						float deltaAngle = angle - lastHeading;
						// lastHeading moves on every check in this branch, deferred or not, so the
						// delta is measured against the previously checked point, not the last
						// accepted one.
						lastHeading = angle;
						//If the bearing changed by more than one degree
						if (Math.abs(deltaAngle) > 1.0) {
							//If a candidate location was pending, then add it first.
							if(pendingCandidate){
								// pendingCandidate is true only when the previous call ended by
								// deferring, so previousPoint is that deferred point. Accepting it
								// first keeps the points in order.
								accept(previousPoint);
							}
							//Now, accept the additional point.
							accept(point);
						} else {
							defer(point);
						}
					}

				} else {
					defer(point);
				}
			}
		}

		// Recorded for every point, accepted or deferred.
		previousPoint = point;
	}

	public void processAll(List<LocationPoint> points, boolean canAccept90DegreeTurn) {
		for (LocationPoint point : points) {
			process(point, canAccept90DegreeTurn);
		}
	}

	public interface LocationListener {

		void onPointAccepted(LocationPoint point);
	}
}
