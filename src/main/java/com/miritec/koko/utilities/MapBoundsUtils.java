/*
 * Widens map bounds to cover at least a fixed square around their center, and converts dp to
 * pixels. expandBounds offsets the current center 709 meters north and east and 709 meters south
 * and west using a flat-earth approximation, then adds both corners to the same builder.
 */
package com.miritec.koko.utilities;

import android.content.Context;
import android.util.TypedValue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapBoundsUtils
{
    private static final double EARTH_RADIUS_METERS = 6366198;

    private static LatLng offsetLatLng(
            LatLng latLng, double offsetInMetersNorth, double offsetInMetersEast)
    {
        double dx = offsetInMetersEast;
        double dy = offsetInMetersNorth;

        double dLong = metersToLngDegrees(dx, latLng.latitude);
        double dLat = metersToLatDegrees(dy);

        return new LatLng(latLng.latitude + dLat,
                latLng.longitude + dLong);
    }

    private static double metersToLngDegrees(double meters, double latitude)
    {
        // A degree of longitude gets shorter with cos(latitude), so the same meters give more
        // degrees toward the poles; at 60 degrees cos is 0.5, so the degrees double.
        return Math.toDegrees(meters / (EARTH_RADIUS_METERS * Math.cos(Math.toRadians(latitude))));
    }

    private static double metersToLatDegrees(double meters)
    {
        return Math.toDegrees(meters / EARTH_RADIUS_METERS);
    }

    public static LatLngBounds.Builder expandBounds(LatLngBounds.Builder boundsBuilder)
    {
        // Add a square with sides of 1418 meters around the center
        double boundsOffsetInMeters = 709.0;

        // LatLngBounds.Builder.build throws when no point has been included, so the builder must
        // already hold at least one point; the builder itself is changed and returned.
        LatLng latLng = boundsBuilder.build().getCenter();

        LatLng farCorner1 = offsetLatLng(latLng, boundsOffsetInMeters, boundsOffsetInMeters);
        LatLng farCorner2 = offsetLatLng(latLng, -boundsOffsetInMeters, -boundsOffsetInMeters);

        boundsBuilder.include(farCorner2);
        boundsBuilder.include(farCorner1);

        return boundsBuilder;
    }

    public static int dpToPx(Context context, int dp)
    {
        return (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics()));
    }
}
