/*
 * A location fix with latitude, longitude and course, whose upload size is always reported as 28
 * bytes.
 */
package com.gallevo.sdk.data;

/**
 * A location fix.
 */
public class GPS extends DataPoint {
    public double latitude;
    public double longitude;
    public int course;

    @Override
    public int uploadSizeBytes() {
        return 8 + 8 + 8 + 4;
    }
}
