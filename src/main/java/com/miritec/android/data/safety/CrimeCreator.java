package com.miritec.android.data.safety;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel uses newArray when it unparcels typed arrays of Crime.
 */
final class CrimeCreator implements Parcelable.Creator<Crime> {

    @Override
    public Crime createFromParcel(Parcel source) {
        return new Crime(source);
    }

    @Override
    public Crime[] newArray(int size) {
        return new Crime[size];
    }
}
