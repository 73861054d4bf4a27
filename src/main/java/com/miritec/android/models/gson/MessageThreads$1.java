/*
 * Parcelable creator for MessageThreads that rebuilds an instance through its Parcel constructor
 * and allocates arrays of the requested size.
 */
package com.miritec.android.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageThreads$1 implements Parcelable.Creator<MessageThreads> {

        @Override
        public MessageThreads createFromParcel(final Parcel in) {
            return new MessageThreads(in);
        }

        @Override
        public MessageThreads[] newArray(final int size) {
            return new MessageThreads[size];
        }
}
