/*
 * Describes one detected event: its type, its severity and its start and end times in
 * milliseconds. It crosses process boundaries as a Parcelable. The two enums travel as their
 * constant names, and the two times travel as longs.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event the SDK found during a drive, such as a hard brake.
 */
public class GallevoEvent implements Parcelable {
    public GallevoEventType eventType;
    /**
     * NOT_AVAILABLE is the default, so an event whose severity is never set still has a name to
     * write to a Parcel.
     */
    public GallevoEventSeverity severity = GallevoEventSeverity.NOT_AVAILABLE;
    public long startTimeMillis;
    public long endTimeMillis;

    public GallevoEvent() { }

    private GallevoEvent(Parcel in) {
        // The reads must follow the order of the writes in writeToParcel: type name, severity
        // name, start, end. valueOf turns each name back into its constant, so a name that matches
        // no constant throws IllegalArgumentException.
        this.eventType = GallevoEventType.valueOf(in.readString());
        this.severity = GallevoEventSeverity.valueOf(in.readString());
        this.startTimeMillis = in.readLong();
        this.endTimeMillis = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventType.name());
        dest.writeString(this.severity.name());
        dest.writeLong(this.startTimeMillis);
        dest.writeLong(this.endTimeMillis);
    }

    public static final Parcelable.Creator<GallevoEvent> CREATOR = new Parcelable.Creator<GallevoEvent>() {
        @Override
        public GallevoEvent createFromParcel(Parcel source) {
            return new GallevoEvent(source);
        }

        @Override
        public GallevoEvent[] newArray(int size) {
            return new GallevoEvent[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        GallevoEvent that = (GallevoEvent) o;
        // Enums are compared by identity, because each constant has exactly one instance.
        return eventType == that.eventType && severity == that.severity
                && startTimeMillis == that.startTimeMillis && endTimeMillis == that.endTimeMillis;
    }

    @Override
    public int hashCode() {
        int result = eventType != null ? eventType.hashCode() : 0;
        result = 31 * result + (severity != null ? severity.hashCode() : 0);
        // Folds each 64-bit time into 32 bits by XOR-ing its high half into its low half, as
        // Long.hashCode does. For example, 2^32 + 5 folds to 1 ^ 5 = 4.
        result = 31 * result + (int) (startTimeMillis ^ (startTimeMillis >>> 32));
        result = 31 * result + (int) (endTimeMillis ^ (endTimeMillis >>> 32));
        return result;
    }
}
