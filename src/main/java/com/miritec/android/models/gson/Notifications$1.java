/*
 * Parcelable creator for Notifications, rebuilding an instance via its Parcel constructor and
 * allocating arrays of the requested size.
 */
package com.miritec.android.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

final class Notifications$1 implements Parcelable.Creator<Notifications> {
        @Override
        public Notifications createFromParcel(final Parcel in) {
            return new Notifications(in);
        }

        @Override
        public Notifications[] newArray(final int size) {
            return new Notifications[size];
        }
}
