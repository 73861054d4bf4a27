package com.gallevo.sdk.data;

/**
 * A value derived from the location fixes of a trip.
 */
public class GPSDerivedFeature extends DataPoint {
    public String name;
    public double value;

    @Override
    public int uploadSizeBytes() {
        return 8 + 8 + 32;
    }
}
