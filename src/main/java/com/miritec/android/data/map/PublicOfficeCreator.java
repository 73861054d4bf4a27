/*
 * Rebuilds PublicOffice instances from parcels through their Parcel constructor and allocates
 * typed arrays for them.
 */
package com.miritec.android.data.map;

import android.os.Parcel;
import android.os.Parcelable;

final class PublicOfficeCreator implements Parcelable.Creator<PublicOffice> {

    @Override
    public PublicOffice createFromParcel(Parcel source) {
        return new PublicOffice(source);
    }

    @Override
    public PublicOffice[] newArray(int size) {
        return new PublicOffice[size];
    }
}
