package com.gallevo.sdk.data;

public class Geofence extends DataPoint {

    public double centerLatitude;
    public double centerLongitude;

    public double radius;

    /**
     * transient, so Java serialization skips this field.
     */
    transient public String id;

    public Geofence() {
        super();
    }

    /**
     * 32 bytes = 3 doubles plus the inherited long timestamp.
     */
    @Override
    public int uploadSizeBytes() {
        return 32;
    }
}
