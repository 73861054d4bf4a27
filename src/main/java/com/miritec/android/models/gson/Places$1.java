/*
 * Parcelable creator for Places, rebuilding an instance through its Parcel constructor and
 * allocating arrays of the requested size.
 */
package com.miritec.android.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

final class Places$1 implements Parcelable.Creator<Places> {
        @Override
        public Places createFromParcel(final Parcel in) {
            return new Places(in);
        }

        @Override
        public Places[] newArray(final int size) {
            return new Places[size];
        }
}
