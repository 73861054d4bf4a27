/*
 * Holds the identity, start time and start location of a drive that has just begun, and moves it
 * between components as a Parcelable. The Parcel constructor reads the five fields in the order
 * writeToParcel writes them. equals and hashCode cover the same five fields.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information for a Drive that just started.
 */
public class DriveStartInfo implements Parcelable {
    /*
    * Drive id for the Drive.
    */
    public String driveId;
    /*
     * Start time for the Drive.
     */
    public long startTimeMillis;
    /*
     * Start location for the Drive.
     */
    public LocationPoint startLocation;

    /*
     * Tracking id field for the Drive.
     */
    public String trackingId;

    /*
     * Session id field for the Drive.
     */
    public String sessionId;

    @Override
    public int describeContents() {
       // Zero means no file descriptors are in the parcel.
       return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.driveId);
        dest.writeLong(this.startTimeMillis);
        // The location is written with its class name and may be null, in which case it reads back
        // as null.
        dest.writeParcelable(this.startLocation, flags);
        dest.writeString(this.trackingId);
        dest.writeString(this.sessionId);
    }

    public DriveStartInfo() { }

    private DriveStartInfo(Parcel in) {
        this.driveId = in.readString();
        this.startTimeMillis = in.readLong();
        // LocationPoint's class loader lets readParcelable resolve the class name that was
        // written.
        this.startLocation = in.readParcelable(LocationPoint.class.getClassLoader());
        this.trackingId = in.readString();
        this.sessionId = in.readString();
    }

    /**
     * Required by the Parcelable framework under exactly this public static name.
     */
    public static final Parcelable.Creator<DriveStartInfo> CREATOR = new Parcelable.Creator<DriveStartInfo>() {
        @Override
        public DriveStartInfo createFromParcel(Parcel source) {
            return new DriveStartInfo(source);
        }

        @Override
        public DriveStartInfo[] newArray(int size) {
            return new DriveStartInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DriveStartInfo that = (DriveStartInfo) o;

        // driveId is dereferenced directly, so it must be non-null on this object. A null start
        // location or id on both sides counts as equal.
        if (startTimeMillis != that.startTimeMillis) return false;
        if (!driveId.equals(that.driveId)) return false;
        if (startLocation != null ? !startLocation.equals(that.startLocation) : that.startLocation != null)
            return false;
        if (trackingId != null ? !trackingId.equals(that.trackingId) : that.trackingId != null)
            return false;
        return sessionId != null ? sessionId.equals(that.sessionId) : that.sessionId == null;

    }

    @Override
    public int hashCode() {
        int result = driveId.hashCode();
        // The start time is folded into an int by XORing its high 32 bits into its low 32 before
        // being mixed in with the multiplier 31.
        result = 31 * result + (int) (startTimeMillis ^ (startTimeMillis >>> 32));
        result = 31 * result + (startLocation != null ? startLocation.hashCode() : 0);
        result = 31 * result + (trackingId != null ? trackingId.hashCode() : 0);
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        return result;
    }
}
