/*
 * Immutable holder that travels through an Android Parcel: writeToParcel writes the six fields in
 * a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.miritec.koko.love_note.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the love note viewer shows: sender, recipient, the message, the labels of its two buttons
 * and the place the note is for. Passed to the viewer controller in its arguments.
 */
public class ViewLoveNotesData implements Parcelable {
    private final String senderId;
    private final String recipientId;
    private final String message;
    private final int primaryButtonText;
    private final int secondaryButtonText;
    private final String placeId;

    public ViewLoveNotesData(String senderId, String recipientId, String message,
                             int primaryButtonText, int secondaryButtonText, String placeId) {
        this.senderId = senderId;
        this.recipientId = recipientId;
        this.message = message;
        this.primaryButtonText = primaryButtonText;
        this.secondaryButtonText = secondaryButtonText;
        this.placeId = placeId;
    }

    protected ViewLoveNotesData(Parcel in) {
        // Java evaluates these arguments left to right, so the reads go string, string, string,
        // int, int, string, mirroring writeToParcel; changing or adding a field in one place
        // without the other shifts every later value.
        this(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(senderId);
        dest.writeString(recipientId);
        dest.writeString(message);
        dest.writeInt(primaryButtonText);
        dest.writeInt(secondaryButtonText);
        dest.writeString(placeId);
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * Android looks up this public static field by name to recreate the object, so it must keep
     * this name and type.
     */
    public static final Creator<ViewLoveNotesData> CREATOR = new Creator<ViewLoveNotesData>() {
        @Override
        public ViewLoveNotesData createFromParcel(Parcel in) {
            return new ViewLoveNotesData(in);
        }

        @Override
        public ViewLoveNotesData[] newArray(int size) {
            return new ViewLoveNotesData[size];
        }
    };
}
