/*
 * Converts north and east offsets in meters to latitude and longitude degrees on a spherical
 * Earth, and measures the distance between two points.
 */
package com.miritec.android.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

public class GeoMath {

    public static LatLng offsetLatLng(final LatLng coordinates, final double northDistance,
                                      final double eastDistance) {
        // The east offset is scaled by the cosine of the starting latitude; at 60 degrees, 1000 m
        // east is about 0.018 degrees of longitude, while 1000 m north is about 0.009 degrees.
        final double lngOffset = metersToLongitudeDegrees(eastDistance, coordinates.latitude);
        final double latOffset = metersToLatitudeDegrees(northDistance);
        return new LatLng(coordinates.latitude + latOffset, coordinates.longitude + lngOffset);
    }

    public static double metersToLongitudeDegrees(double distance, double atLatitude) {
        final double EARTH_RADIUS = 6366198;
        final double latRadius = EARTH_RADIUS * Math.cos(Math.toRadians(atLatitude));
        return Math.toDegrees(distance / latRadius);
    }

    public static double metersToLatitudeDegrees(double distance) {
        final double EARTH_RADIUS = 6366198;
        return Math.toDegrees(distance / EARTH_RADIUS);
    }

    public static double distanceBetween(LatLng from, LatLng to) {
        // The maps utility library returns the great-circle distance in meters.
        double distance = SphericalUtil.computeDistanceBetween(from, to);
        return distance;
    }
}
