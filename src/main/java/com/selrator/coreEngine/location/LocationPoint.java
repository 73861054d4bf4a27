/*
 * Wraps one Android Location with values derived from it and an optional reference location:
 * distance to the reference, speed through EngineUtils.toMph, and an accuracy verdict from
 * comparing the two fixes. The constructor and setReferenceLocation both run computeMetrics, so
 * changing the reference refreshes every derived value. LocationFilter reads isValid and the flag
 * bitmask to decide whether to pass the point on, and sets forceValid.
 */
package com.selrator.coreEngine.location;

import android.location.Location;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.support.EngineUtils;

public class LocationPoint {

	private long timeMillis;

	private long receivedAtMillis;

	private Location location;

	private Location referenceLocation;

	private float distanceMeters;

	private float speed;

	private float heading;

	private boolean accurate;

	private int flags;

	private boolean forceValid;

	public LocationPoint(Location location, Location reference) {
		this.location = location;
		this.referenceLocation = reference;
		// timeMillis starts as the fix time, but setTime changes only this copy. getTime returns
		// it, while toString still prints the Location's own time.
		this.timeMillis = location.getTime();
		this.receivedAtMillis = System.currentTimeMillis();
		computeMetrics();
	}

	/**
	 * Accuracy at or under 20 passes outright. Above 20, it fails when there is no reference or
	 * when the reference is also above 20. Otherwise it passes only if the two differ by at most
	 * 5: reference 18 and point 24 differ by 6 and fail, while reference 18 and point 22 pass. A
	 * fix with no accuracy passes only when a reference exists that also has none.
	 */
	private synchronized static boolean isAccurate(Location last, Location point) {
		if (point.hasAccuracy()) {
			if (point.getAccuracy() <= 20.0F) {
				return true;
			} else if (last != null) {
				//If both the last point and the current point have poor accuracy, drop the current point
				if (point.getAccuracy() > 20.0F
						&& last.getAccuracy() > 20.0F) {
					return false;
				}

				return !(Math.abs(last.getAccuracy() - point.getAccuracy()) > 5.0F);
			} else {
				return false;
			}
		} else {
			return last != null && !last.hasAccuracy();
		}
	}

	private void computeMetrics() {

		if (referenceLocation != null) {
			distanceMeters = location.distanceTo(referenceLocation);
		}

		speed = location.getSpeed();
		speed = EngineUtils.toMph(speed);
		if (referenceLocation == null)
			speed = EngineUtils.toMph(location.getSpeed());

		distanceMeters = EngineUtils.metersToMiles(distanceMeters);

		accurate = isAccurate(referenceLocation, location);

	}

	public void setTime(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public void setHeading(float heading) {
		this.heading = heading;
	}

	public void addFlag(int flag) {
		flags |= flag;
	}

	public void setReferenceLocation(Location referenceLocation) {
		this.referenceLocation = referenceLocation;
		computeMetrics();
	}

	public void setForceValid(boolean force) {
		this.forceValid = force;
	}

	public boolean hasFlags() {
		return flags > 0;
	}

	public int getFlags() {
		return flags;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) == flag;
	}

	public Location getReferenceLocation() {
		return referenceLocation;
	}

	public void removeFlag(int flag) {
		if (hasFlag(flag)) {
			flags ^= flag;
		}
	}

	public Location getLocation() {
		return location;
	}

	public float getDistance() {
		return distanceMeters;
	}

	public float getSpeed() {
		return speed;
	}

	public boolean isValid() {
		return ApiConfig.debugFlag ||
				accurate;
	}

	public long getTime() {
		return timeMillis;
	}

	public float getHeading() {
		return heading;
	}

	public long getReceivedAtMillis() {
		return receivedAtMillis;
	}

	@Override
	public String toString() {
		return "Time : " + location.getTime()
				+ " LatLng : " + location.getLatitude() + "," + location.getLongitude()
				+ " Bearing : " + location.getBearing()
				+ " Accuracy : " + location.getAccuracy()
				+ "  Speed : " + location.getSpeed();

	}

}
