/*
 * Holds one geofence crossing as decoded from JSON: when it happened, whether it was entering or
 * leaving, and the circle, member and place it concerns.
 */
package com.miritec.android.models.gson;

import com.google.gson.annotations.SerializedName;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.models.gson.Circle;

public class GeoFenceViolation {
    public final long timestamp;
    public final Direction direction;
    public final Circle circle = null;
    public final FamilyMember member = null;
    public final Place place = null;

    public GeoFenceViolation() {
        timestamp = 0L;
        direction = null;
    }

    /**
     * The JSON strings "in" and "out" map to IN and OUT.
     */
    public static enum Direction {
        @SerializedName("in") IN,
        @SerializedName("out") OUT,
    }

}
