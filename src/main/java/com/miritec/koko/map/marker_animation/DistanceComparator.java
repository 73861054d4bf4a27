/*
 * Orders map items by their straight-line distance in meters from a fixed center, nearest first,
 * using Location.distanceBetween. With no center, every pair compares as equal.
 */
package com.miritec.koko.map.marker_animation;

import android.location.Location;

import com.miritec.koko.map.items.Coordinate;
import com.miritec.koko.map.items.MapItem;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.Comparator;

/**
 * Class that compares two {@link MapItem}s and returns the result based on the distance
 * from the given center
 */
public class DistanceComparator implements Comparator<MapItem> {

    protected final Coordinate center;

    public DistanceComparator(Coordinate center) {
        this.center = center;
    }

    @Override
    public int compare(MapItem placemark1, MapItem placemark2) {
        return compareDistance(placemark1, placemark2);
    }

    public int compareDistance(MapItem a, MapItem b) {
        if (center == null) {
            // With a null center every pair is equal, so a stable sort such as List.sort keeps the
            // input order.
            return 0;
        } else {
            Coordinate aLocation = a.getCoordinate();
            Coordinate bLocation = b.getCoordinate();

            // An item without a coordinate fails here rather than being sorted.
            Preconditions.checkNotNull(aLocation);
            Preconditions.checkNotNull(bLocation);

            // Location.distanceBetween writes the distance in meters into index 0 of the array it
            // is given.
            float[] aDist = new float[1];
            float[] bDist = new float[1];
            Location.distanceBetween(aLocation.getLatitude(),
                    aLocation.getLongitude(),
                    center.getLatitude(),
                    center.getLongitude(),
                    aDist);
            Location.distanceBetween(bLocation.getLatitude(),
                    bLocation.getLongitude(),
                    center.getLatitude(),
                    center.getLongitude(),
                    bDist);
            // Example: a at 120 m and b at 300 m gives a negative result, so a sorts first.
            return Float.compare(aDist[0], bDist[0]);
        }
    }
}
