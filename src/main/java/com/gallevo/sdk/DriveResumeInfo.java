/*
 * Records a drive that resumed after a gap, with the times at which the gap began and ended, and
 * moves it between components as a Parcelable. The write and read sequences list the six fields in
 * the same order. equals and hashCode both use all six fields.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information for a Drive that just resumed.
 */
public class DriveResumeInfo implements Parcelable {
    /*
     * Drive id for the Drive.
     */
    public String driveId;
    /*
     * Start time for the Drive.
     */
    public long startTimeMillis;

    /*
     * Tracking id field for the Drive.
     */
    public String trackingId;

    /*
     * Session id field for the Drive.
     */
    public String sessionId;
    /*
     * Time of interruption when the Drive gaps or discontinue from its prior state.
     */
    public long driveGapStartTimestampMillis;
    /*
     * Time Drive resumes
     */
    public long driveGapEndTimestampMillis;

    @Override
    public int describeContents() {
        // Zero means no file descriptors are in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.driveId);
        dest.writeLong(this.startTimeMillis);
        dest.writeString(this.trackingId);
        dest.writeString(this.sessionId);
        // The two gap timestamps follow the ids in the parcel, so the reader must take them last.
        dest.writeLong(this.driveGapStartTimestampMillis);
        dest.writeLong(this.driveGapEndTimestampMillis);
    }

    /**
     * Leaves the ids null and all three timestamps at 0 until they are assigned.
     */
    public DriveResumeInfo() {
    }

    private DriveResumeInfo(Parcel in) {
        this.driveId = in.readString();
        this.startTimeMillis = in.readLong();
        this.trackingId = in.readString();
        this.sessionId = in.readString();
        // Reads the gap start before the gap end, mirroring writeToParcel. Swapping these lines
        // would silently exchange the two values.
        this.driveGapStartTimestampMillis = in.readLong();
        this.driveGapEndTimestampMillis = in.readLong();
    }

    /**
     * Required by the Parcelable framework under exactly this public static name.
     */
    public static final Creator<DriveResumeInfo> CREATOR = new Creator<DriveResumeInfo>() {
        @Override
        public DriveResumeInfo createFromParcel(Parcel source) {
            return new DriveResumeInfo(source);
        }

        @Override
        public DriveResumeInfo[] newArray(int size) {
            return new DriveResumeInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DriveResumeInfo that = (DriveResumeInfo) o;

        // The cheap long comparisons run before the string comparisons. driveId must be non-null
        // here, while null tracking or session ids on both sides count as equal.
        if (startTimeMillis != that.startTimeMillis) return false;
        if (driveGapStartTimestampMillis != that.driveGapStartTimestampMillis) return false;
        if (driveGapEndTimestampMillis != that.driveGapEndTimestampMillis) return false;
        if (!driveId.equals(that.driveId)) return false;
        if (trackingId != null ? !trackingId.equals(that.trackingId) : that.trackingId != null)
            return false;
        return sessionId != null ? sessionId.equals(that.sessionId) : that.sessionId == null;

    }

    @Override
    public int hashCode() {
        int result = driveId.hashCode();
        result = 31 * result + (int) (startTimeMillis ^ (startTimeMillis >>> 32));
        result = 31 * result + (trackingId != null ? trackingId.hashCode() : 0);
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        // Each timestamp is folded by XORing its high 32 bits into its low 32. For 0x200000003 the
        // halves 2 and 3 give 1.
        result = 31 * result + (int) (driveGapStartTimestampMillis ^ (driveGapStartTimestampMillis >>> 32));
        result = 31 * result + (int) (driveGapEndTimestampMillis ^ (driveGapEndTimestampMillis >>> 32));
        return result;
    }
}
