package com.miritec.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of BillboardDescription: reads one from its parcel with the BillboardDescription(Parcel) constructor.
 */
public class BillboardDescriptionCreator implements Parcelable.Creator<BillboardDescription> {

    @Override
    public BillboardDescription createFromParcel(Parcel in) {
        return new BillboardDescription(in);
    }

    @Override
    public BillboardDescription[] newArray(int size) {
        return new BillboardDescription[size];
    }
}
