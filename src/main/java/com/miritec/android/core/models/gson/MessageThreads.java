/*
 * Wraps a list of message threads so the whole list can travel in a Parcel, with each
 * MessageThread writing and reading itself through its own Parcelable methods.
 */
package com.miritec.android.core.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MessageThreads implements Parcelable
{
    /*
     * JSON properties
     */
    public ArrayList<MessageThread> threads;

    /**
     * No Arg Constructor
     */
    public MessageThreads()
    {
        /* do nothing */
    }

    /**
     * Public Constructor
     *
     * @param parcel contains the list of threads.
     */
    public MessageThreads(Parcel parcel)
    {
        // The list is created here and then filled by readList, which uses MessageThread's class
        // loader to find its CREATOR.
        this.threads = new ArrayList<MessageThread>();
        parcel.readList(this.threads, MessageThread.class.getClassLoader());
    }

    /**
     * Public Creator
     */
    public static final Parcelable.Creator<MessageThreads> CREATOR = new Parcelable.Creator<MessageThreads>()
    {
        @Override
        public MessageThreads createFromParcel(Parcel parcel)
        {
            return new MessageThreads(parcel);
        }

        @Override
        public MessageThreads[] newArray(int size)
        {
            return new MessageThreads[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Matches the read side, where this single list is the only thing read.
        dest.writeList(this.threads);
    }
}
