/*
 * A latitude/longitude pair that travels through Parcels as two doubles, written and read in the
 * same order. equals and hashCode both work on the exact bit patterns of the doubles, so two
 * points match only when both coordinates are identical.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geographic position.
 */
public class LocationPoint implements Parcelable {
    public double latitude;
    public double longitude;

    public LocationPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private LocationPoint(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    public static final Parcelable.Creator<LocationPoint> CREATOR = new Parcelable.Creator<LocationPoint>() {
        @Override
        public LocationPoint createFromParcel(Parcel source) {
            return new LocationPoint(source);
        }

        @Override
        public LocationPoint[] newArray(int size) {
            return new LocationPoint[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        LocationPoint that = (LocationPoint) o;
        // Double.compare counts NaN as equal to NaN and tells 0.0 apart from -0.0. A plain ==
        // would do the opposite in both cases.
        return Double.compare(that.latitude, latitude) == 0
                && Double.compare(that.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        // doubleToLongBits draws the same distinctions as Double.compare, which keeps equal points
        // on equal hashes. Each 64-bit pattern is folded into 32 bits, and the two halves are
        // combined with the usual factor of 31.
        long temp = Double.doubleToLongBits(latitude);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        return 31 * result + (int) (temp ^ (temp >>> 32));
    }
}
