/*
 * Wraps a list of MessageThread objects so the whole list can pass through a Parcel. writeToParcel
 * writes it with writeList, and the Parcel constructor reads it back into a new ArrayList, using
 * MessageThread's class loader to rebuild each element.
 */
package com.miritec.android.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MessageThreads implements Parcelable {

    public ArrayList<MessageThread> threads;

    public MessageThreads() {

    }

    public MessageThreads(Parcel in) {
        threads = new ArrayList<MessageThread>();
        in.readList(threads, MessageThread.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(threads);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MessageThreads> CREATOR = new MessageThreads$1();

}
