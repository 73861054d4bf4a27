package com.gallevo.sdk.data;

/**
 * A point of a trip at which the speed limit is looked up.
 */
public class SpeedLimitQueryPoint extends DataPoint {
    public double latitude;
    public double longitude;
    public double rawSpeed;
    public int course;

    @Override
    public int uploadSizeBytes() {
        return 8 + 8 + 8 + 8 + 4;
    }
}
