/*
 * Holds the details of one detected accident and carries them between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order, because a Parcel stores no field names. The framework reaches that constructor
 * through CREATOR. equals and hashCode cover the same seven fields, which keeps them consistent.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data class representing an accident.
 */
public class AccidentInfo implements Parcelable {
    /**
     * drive id associated with drive being recorded while an accident is detected.
     */
    public String driveId;
    /*
     * Timestamp when accident is detected.
     */
    public long timestampMillis;
    /**
     * Location when the accident is detected. May be null.
     */
    public LocationPoint location;
    /**
     * Tracking id field of the drive.
     */
    public String trackingId;
    /**
     * Session id field of the drive.
     */
    public String sessionId;
    /**
     * Confidence in accuracy of the accident.
     */
    public GallevoAccidentConfidence confidence;

    /**
     * Id of the accident.
     */
    public String accidentId;

    @Override
    public int describeContents() {
       // Zero means the parcel holds no file descriptors.
       return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.driveId);
        dest.writeLong(this.timestampMillis);
        // writeParcelable records the object's class before its contents and also accepts a null
        // location, which reads back as null.
        dest.writeParcelable(this.location, flags);
        dest.writeString(this.trackingId);
        dest.writeString(this.sessionId);
        // Confidence travels as its constant name, so it must be non-null here. The reader maps
        // the name back with valueOf, so renaming a constant changes what is read, while
        // reordering constants does not.
        dest.writeString(this.confidence.name());
        dest.writeString(this.accidentId);
    }

    public AccidentInfo() { }

    private AccidentInfo(Parcel in) {
        this.driveId = in.readString();
        this.timestampMillis = in.readLong();
        this.location = in.readParcelable(LocationPoint.class.getClassLoader());
        this.trackingId = in.readString();
        this.sessionId = in.readString();
        // valueOf throws IllegalArgumentException if the string names no constant of
        // GallevoAccidentConfidence.
        this.confidence = GallevoAccidentConfidence.valueOf(in.readString());
        this.accidentId = in.readString();
    }

    /**
     * The framework looks up this public static field named CREATOR to rebuild instances. newArray
     * backs reads of typed arrays.
     */
    public static final Creator<AccidentInfo> CREATOR = new Creator<AccidentInfo>() {
        @Override
        public AccidentInfo createFromParcel(Parcel source) {
            return new AccidentInfo(source);
        }

        @Override
        public AccidentInfo[] newArray(int size) {
            return new AccidentInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AccidentInfo that = (AccidentInfo) o;

           // driveId and accidentId are dereferenced without a null check, so both must be set
           // before comparing. The optional location and ids count as equal when both sides are
           // null.
           return timestampMillis == that.timestampMillis && driveId.equals(that.driveId) &&
                   (location != null ? location.equals(that.location) : that.location == null) &&
                   (trackingId != null ? trackingId.equals(that.trackingId) : that.trackingId == null) &&
                   (sessionId != null ? sessionId.equals(that.sessionId) : that.sessionId == null) &&
                   confidence == that.confidence && accidentId.equals(that.accidentId);
    }

    @Override
    public int hashCode() {
        int result = driveId.hashCode();
        // Folds the 64-bit time into an int by XORing its high half into its low half. For
        // 0x100000005 the halves 1 and 5 give 4.
        result = 31 * result + (int) (timestampMillis ^ (timestampMillis >>> 32));
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (trackingId != null ? trackingId.hashCode() : 0);
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        result = 31 * result + (confidence.hashCode());
        result = 31 * result + (accidentId.hashCode());
        return result;
    }
}
