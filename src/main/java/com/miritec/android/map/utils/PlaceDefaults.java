package com.miritec.android.map.utils;

/**
 * Radius choices for a new place, in meters, in ascending order. Index 1 is 304.8 m (1000 ft), the
 * default radius of a new place.
 */
public class PlaceDefaults {

    private static final float[] VALUES = new float[]{152.4f, 304.8f, 804.672f, 1609.344f, 3218.688f};

    /**
     * Returns a copy, so callers cannot change the shared values.
     */
    public static float[] getValues() {
        return VALUES.clone();
    }
}
