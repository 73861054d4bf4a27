/*
 * Latitude/longitude pair, with no setters, used as a map item's position. Equality is an exact ==
 * match on both doubles with no tolerance, and hashCode is built from the same two fields.
 */
package com.miritec.koko.map.items;

import java.util.Objects;

public class Coordinate {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
    public String toString() {
        return "Coordinate(latitude: " + this.latitude + ", longitude: " + this.longitude + ")";
    }

    public boolean equals(Object o) {
        if (!(o instanceof Coordinate)) return false;
        final Coordinate other = (Coordinate) o;
        return this.latitude == other.latitude && this.longitude == other.longitude;
    }

    public int hashCode() {
        return Objects.hash(latitude, longitude);
    }
}
