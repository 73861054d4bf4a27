/*
 * Circular geofence record: a center latitude and longitude plus a radius on top of the inherited
 * timestamp, with a fixed upload size.
 */
package com.gallevo.sdk.data;

public class Geofence extends DataPoint {

    public double centerLatitude;
    public double centerLongitude;

    public double radius;

    /**
     * id is transient and is left out of equals and hashCode, so two geofences that differ only in
     * id are equal.
     */
    transient public String id;

    public Geofence() {
        super();
    }

    @Override
    public int uploadSizeBytes() {
        return 32;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Geofence) || !super.equals(o)) return false;
        Geofence other = (Geofence) o;
        // Double.compare counts NaN as equal to itself and 0.0 as different from -0.0. This
        // matches the doubleToLongBits values hashCode uses, so equal geofences hash alike.
        return Double.compare(centerLatitude, other.centerLatitude) == 0
                && Double.compare(centerLongitude, other.centerLongitude) == 0
                && Double.compare(radius, other.radius) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long bits = Double.doubleToLongBits(centerLatitude);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(centerLongitude);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(radius);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        return result;
    }
}
