/*
 * Identifies a geographic point by latitude and longitude, passing a four-decimal string of the
 * pair to the Identifier base while keeping the raw Double values. Equality and hashing combine
 * the base identity with both raw coordinates, so two ids whose rounded strings match but whose
 * raw values differ are unequal.
 */
package com.miritec.model_store.base.localstore;

import com.miritec.model_store.base.entity.Identifier;

import java.util.Locale;

public class GeocodeId extends Identifier<String> {
    private final Double lat;
    private final Double lon;

    /**
     * Locale.US keeps the decimal separator a dot: lat 51.50735 and lon -0.12776 give
     * 51.5074:-0.1278.
     */
    public GeocodeId(Double lat, Double lon) {
        // The identifier value is the coordinate pair rounded to four decimals
        super(String.format(Locale.US, "%.4f:%.4f", lat, lon));
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GeocodeId)) {
            return false;
        }
        GeocodeId geocodeId = (GeocodeId) obj;
        // canEqual is checked on the other object, so a subclass that narrows canEqual keeps
        // equality symmetric.
        if (!geocodeId.canEqual(this)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        Double lat = this.lat;
        Double otherLat = geocodeId.lat;
        if (lat != null ? !lat.equals(otherLat) : otherLat != null) {
            return false;
        }
        Double lon = this.lon;
        Double otherLon = geocodeId.lon;
        return lon != null ? lon.equals(otherLon) : otherLon == null;
    }

    @Override
    public boolean canEqual(Object obj) {
        return obj instanceof GeocodeId;
    }

    @Override
    public int hashCode() {
        // The hash is ((base + 59) * 59 + latHash) * 59 + lonHash, with 0 for a null coordinate.
        int result = super.hashCode() + 59;
        Double lat = this.lat;
        int scaled = result * 59;
        int lonHash = 0;
        int latHash = lat == null ? 0 : lat.hashCode();
        Double lon = this.lon;
        int combined = (scaled + latHash) * 59;
        if (lon != null) {
            lonHash = lon.hashCode();
        }
        return combined + lonHash;
    }

    public Double getLat() {
        return this.lat;
    }

    public Double getLon() {
        return this.lon;
    }
}
