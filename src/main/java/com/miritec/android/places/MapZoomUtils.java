/*
 * Picks a map zoom level from a latitude and a width, capped by the radius argument after clamping
 * it to 1 through 18.
 */
package com.miritec.android.places;

public class MapZoomUtils {
    public final static float computeZoomLevel(final float latitude, final float width,
            final float radius) {
        float zoom = radius < 1.0f ? 1.0f : radius;
        zoom = zoom > 18.0f ? 18.0f : zoom;

        //  Length of the parallel at this latitude, in meters
        final double circumference = Math.cos(Math.toRadians(latitude)) * 4.0075017E07;
        final double desiredWidth = width * 2.0f * 2.0f;
        // At latitude 0 with width 1000, log2(40075017 / 4000) is about 13.3, so a radius of 15
        // returns 13.3.
        final double computedZoomLevel = Math.log(circumference / desiredWidth) / Math.log(2.0);
        
        return (float) Math.min(zoom, computedZoomLevel);
    }
}
