package com.miritec.android.data.geofence;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of GeofenceAlert: reads one from its parcel with the GeofenceAlert(Parcel) constructor.
 */
public class GeofenceAlertCreator implements Parcelable.Creator<GeofenceAlert> {

    @Override
    public GeofenceAlert createFromParcel(Parcel in) {
        return new GeofenceAlert(in);
    }

    @Override
    public GeofenceAlert[] newArray(int size) {
        return new GeofenceAlert[size];
    }
}
