/*
 * Parcelable creator for MessageThread.Participant: createFromParcel defers to the Parcel
 * constructor, which reads back the single name string, and newArray allocates an array of the
 * requested size.
 */
package com.miritec.android.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageThread$Participant$1 implements Parcelable.Creator<MessageThread.Participant> {

        @Override
        public MessageThread.Participant createFromParcel(final Parcel in) {
            return new MessageThread.Participant(in);
        }

        @Override
        public MessageThread.Participant[] newArray(final int size) {
            return new MessageThread.Participant[size];
        }
}
