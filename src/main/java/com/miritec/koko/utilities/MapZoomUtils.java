package com.miritec.koko.utilities;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

/**
 * Use to calculate the zoom levels for a map image
 */
public class MapZoomUtils
{
    private static final float MAX_ZOOM = 18;
    private static final float MIN_ZOOM = 1;

    /**
     * Calculate an optimal zoom level for a given amount of width. The zoom parameter is first bound
     * between 1 and 18, and the result is never larger than that bound zoom.
     *
     * @param latitude the latitude near which the travel takes place
     * @param mapWidth the width of the map for which the calculation will be used
     * @param zoom the users preferred zoom
     * @return the biggest zoom level that can be used to display a map of the specified width
     */
    public static final float computeZoom(float latitude, float mapWidth, float zoom)
    {
        //firstly, make sure the incoming zoom parameter is correctly bound
        if (zoom < MIN_ZOOM) zoom = MIN_ZOOM;
        if (zoom > MAX_ZOOM) zoom = MAX_ZOOM;

        // circumference of the earth at the equator, in meters
        double meters = 4.0075017E7;
        // Length of the parallel at this latitude, for example about 20,037,508 m at 60°.
        double mapInMeters = meters * Math.cos(Math.toRadians(latitude));
        double mapInPixels = mapWidth * 2 * 2;
        // Only the incoming zoom is clamped, so this can fall below 1. For example, at the equator
        // with width 256 (1024 px): log2(40,075,017 / 1024) ≈ 15.26, so a zoom of 18 comes back as
        // about 15.26.
        double logZoom = Math.min(zoom, Math.log(mapInMeters / mapInPixels) / Math.log(2));

        return (float) logZoom;
    }

    /**
     * Assumes 256-px tiles, so the parallel spans 256·2^zoom px. For example, 1000 m at the
     * equator at zoom 15 gives 8,388,608 × 1000 / 40,075,017 ≈ 209 px.
     */
    static public int metersToPixels(float meters, double latitude, float zoom)
    {
        double earthCircumference = 4.0075017E7;
        double tileSize = 256;
        double latitudeCircumference = earthCircumference * Math.cos(Math.toRadians(latitude));
        double tiles = Math.pow(2.0, zoom);
        double finalPixelSize = tileSize * tiles;
        double metersPerPixel = (double) meters / latitudeCircumference;
        double pixels = finalPixelSize * metersPerPixel;

        return (int) Math.round(pixels);
    }

    /**
     * Bounds that include the points at distance meters north, east, south and west of center.
     */
    static public LatLngBounds boundsAroundPoint(LatLng center, double distance)
    {
        return new LatLngBounds.Builder()
                .include(SphericalUtil.computeOffset(center, distance, 0))
                .include(SphericalUtil.computeOffset(center, distance, 90))
                .include(SphericalUtil.computeOffset(center, distance, 180))
                .include(SphericalUtil.computeOffset(center, distance, 270)).build();
    }
}
