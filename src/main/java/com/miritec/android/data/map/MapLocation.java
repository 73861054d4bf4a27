package com.miritec.android.data.map;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.map.models.AbstractLocation;

/**
 * The older screens' map location: the shared AbstractLocation data, plus the Location it was
 * made from (rebuilt from the coordinates when read back from a parcel).
 */
public class MapLocation extends AbstractLocation {

    public Location loc;

    public MapLocation() {
        super();
    }

    public MapLocation(Location location) {
        super(location);
        loc = location;
    }

    public MapLocation(MapLocation src) {
        super(src);
        loc = src.loc != null ? new Location(src.loc) : null;
    }

    public MapLocation(Parcel in) {
        super(in);
        loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        loc.setAccuracy(accuracy);
    }

    public Location getLocation() {
        return loc;
    }

    public static final Parcelable.Creator<MapLocation> CREATOR = new Parcelable.Creator<MapLocation>() {
        @Override
        public MapLocation createFromParcel(Parcel in) {
            return new MapLocation(in);
        }

        @Override
        public MapLocation[] newArray(int size) {
            return new MapLocation[size];
        }
    };
}
