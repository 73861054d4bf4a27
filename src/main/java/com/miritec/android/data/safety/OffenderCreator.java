package com.miritec.android.data.safety;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel uses newArray when it unparcels typed arrays of Offender.
 */
final class OffenderCreator implements Parcelable.Creator<Offender> {

    @Override
    public Offender createFromParcel(Parcel source) {
        return new Offender(source);
    }

    @Override
    public Offender[] newArray(int size) {
        return new Offender[size];
    }
}
