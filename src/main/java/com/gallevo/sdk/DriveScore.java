/*
 * Holds one drive score that can be passed between components as a Parcelable; writeToParcel and
 * the private Parcel constructor handle the same single int, and CREATOR rebuilds instances from a
 * Parcel.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Score of a drive, from 0 to 100. -1 means no score was computed.
 */
public class DriveScore implements Parcelable {
    /**
     * Starts at -1, so a score built with the public constructor and never assigned reads as not
     * computed.
     */
    public int driveScore = -1;

    public DriveScore() { }

    private DriveScore(Parcel in) {
        this.driveScore = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.driveScore);
    }

    public static final Parcelable.Creator<DriveScore> CREATOR = new Parcelable.Creator<DriveScore>() {
        @Override
        public DriveScore createFromParcel(Parcel source) {
            return new DriveScore(source);
        }

        @Override
        public DriveScore[] newArray(int size) {
            return new DriveScore[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        return driveScore == ((DriveScore) o).driveScore;
    }

    @Override
    public int hashCode() {
        // The score itself serves as the hash, which agrees with equals because equals compares
        // only the score.
        return driveScore;
    }
}
