/*
 * Serves as the base for map pin models: a location that can also be rebuilt from a Parcel, plus a
 * hash each subclass supplies to identify its pin.
 */
package com.miritec.android.map;

import android.location.Location;
import android.os.Parcel;

import com.miritec.android.map.models.AbstractLocation;

public abstract class MapPin extends AbstractLocation {
    public MapPin(Location location) {
        super(location);
    }

    public MapPin(Parcel in) {
        super(in);
    }

    public abstract String getHash();

}
