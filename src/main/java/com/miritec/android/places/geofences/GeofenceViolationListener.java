/*
 * Callback that receives a parsed geofence violation, which may be null.
 */
package com.miritec.android.places.geofences;

public interface GeofenceViolationListener {
	public void onViolation(GeofenceViolation violation);
}
