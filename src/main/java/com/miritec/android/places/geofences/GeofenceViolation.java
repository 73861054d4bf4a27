package com.miritec.android.places.geofences;

/**
 * One geofence violation: a member entering or leaving a place of a circle, at a time in epoch
 * seconds.
 */
public class GeofenceViolation {
    private final String placeId;
    private final String ownerId;
    private final String memberId;
    private final String direction;
    private final long timestamp;

    public GeofenceViolation(String placeId, String ownerId, String memberId, String direction, long timestamp) {
        this.placeId = placeId;
        this.ownerId = ownerId;
        this.memberId = memberId;
        this.direction = direction;
        this.timestamp = timestamp;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getMemberId() {
        return memberId;
    }
}
