package com.miritec;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.data.ChatMessage;

/**
 * Parcelable creator of ChatMessage: reads one from its parcel with the ChatMessage(Parcel) constructor.
 */
public class ChatMessageCreator implements Parcelable.Creator<ChatMessage> {

    @Override
    public ChatMessage createFromParcel(Parcel in) {
        return new ChatMessage(in);
    }

    @Override
    public ChatMessage[] newArray(int size) {
        return new ChatMessage[size];
    }
}
