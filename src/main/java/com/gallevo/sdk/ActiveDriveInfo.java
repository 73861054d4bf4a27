/*
 * Describes a drive that is still being recorded, with its running speed, distance and latest
 * location, and moves it between components as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them. equals and hashCode both use all seven
 * fields.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information for an active drive that the Gallevo SDK is recording.
 */
public class ActiveDriveInfo implements Parcelable {

    /*
     * Drive id for the active drive.
     */
    public String driveId;
    /*
     * Start time of the active drive.
     */
    public long startTimeMillis;
    /*
     * Latest speed for the active drive.
     */
    public double currentSpeed = -1;
    /*
     * Distance travelled for the active drive.
     */
    public double distanceMeters = 0;

    /*
     * Latest location for the active drive. May be null.
     */
    public LocationPoint currentLocation;

    /*
     * Tracking id field for the active drive.
     */
    public String trackingId;

    /*
     * Session id field for the active drive.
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
        // Speed and distance are written as raw doubles, so the -1 speed and 0 distance defaults
        // survive a round trip unchanged.
        dest.writeDouble(this.currentSpeed);
        dest.writeDouble(this.distanceMeters);
        dest.writeParcelable(this.currentLocation, flags);
        dest.writeString(this.trackingId);
        dest.writeString(this.sessionId);
    }

    /**
     * Leaves every field at its declared default: speed -1, distance 0, start time 0 and
     * references null.
     */
    public ActiveDriveInfo() { }

    private ActiveDriveInfo(Parcel in) {
        this.driveId = in.readString();
        this.startTimeMillis = in.readLong();
        this.currentSpeed = in.readDouble();
        this.distanceMeters = in.readDouble();
        // The reader needs LocationPoint's class loader to resolve the class name stored by
        // writeParcelable. A location written as null comes back as null.
        this.currentLocation = in.readParcelable(LocationPoint.class.getClassLoader());
        this.trackingId = in.readString();
        this.sessionId = in.readString();
    }

    /**
     * Required by the Parcelable framework under exactly this public static name.
     */
    public static final Parcelable.Creator<ActiveDriveInfo> CREATOR = new Parcelable.Creator<ActiveDriveInfo>() {
        @Override
        public ActiveDriveInfo createFromParcel(Parcel source) {
            return new ActiveDriveInfo(source);
        }

        @Override
        public ActiveDriveInfo[] newArray(int size) {
            return new ActiveDriveInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ActiveDriveInfo that = (ActiveDriveInfo) o;

        if (startTimeMillis != that.startTimeMillis) return false;
        // Double.compare, unlike ==, treats NaN as equal to NaN and tells 0.0 apart from -0.0.
        // This matches the doubleToLongBits values used in hashCode.
        if (Double.compare(that.currentSpeed, currentSpeed) != 0) return false;
        if (Double.compare(that.distanceMeters, distanceMeters) != 0) return false;
        // driveId is dereferenced directly, so it must be non-null on this object. Null tracking
        // or session ids on both sides count as equal.
        if (!driveId.equals(that.driveId)) return false;
        if (currentLocation != null ? !currentLocation.equals(that.currentLocation) : that.currentLocation != null)
            return false;
        if (trackingId != null ? !trackingId.equals(that.trackingId) : that.trackingId != null)
            return false;
        return sessionId != null ? sessionId.equals(that.sessionId) : that.sessionId == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = driveId.hashCode();
        result = 31 * result + (int) (startTimeMillis ^ (startTimeMillis >>> 32));
        // Each double is turned into its raw bit pattern and then folded like a long. Values that
        // Double.compare calls equal therefore also hash equal.
        temp = Double.doubleToLongBits(currentSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(distanceMeters);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (currentLocation != null ? currentLocation.hashCode() : 0);
        result = 31 * result + (trackingId != null ? trackingId.hashCode() : 0);
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        return result;
    }
}
