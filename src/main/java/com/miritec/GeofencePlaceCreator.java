package com.miritec;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.data.geofence.GeofencePlace;

/**
 * Parcelable creator of GeofencePlace: reads one from its parcel with the GeofencePlace(Parcel) constructor.
 */
public class GeofencePlaceCreator implements Parcelable.Creator<GeofencePlace> {

    @Override
    public GeofencePlace createFromParcel(Parcel in) {
        return new GeofencePlace(in);
    }

    @Override
    public GeofencePlace[] newArray(int size) {
        return new GeofencePlace[size];
    }
}
