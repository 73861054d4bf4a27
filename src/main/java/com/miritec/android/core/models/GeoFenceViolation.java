/*
 * Holds one geofence crossing: when it happened, whether the member went in or out, and the
 * circle, member and place involved. The constructor only sets zero and null defaults.
 */
package com.miritec.android.core.models;

import com.google.gson.annotations.SerializedName;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Place;

public class GeoFenceViolation {

    public final long timestamp;

    public final Direction direction;

    public final Circle circle = null;

    public final FamilyMember member = null;

    public final Place place = null;

    public GeoFenceViolation() {
        this.timestamp = 0;

        this.direction = null;
    }

    /**
     * The SerializedName annotations map the JSON strings "in" and "out" onto these two constants.
     */
    public enum Direction {
        @SerializedName("in")
        IN,
        @SerializedName("out")
        OUT
    }
}
