/*
 * Holds a score with trip count, mileage and three optional timestamps, and parcels them in a
 * fixed field order. Dates are flattened to epoch milliseconds, with -1 standing for a missing
 * date so the reader can restore null.
 */
package com.miritec.model_store.base.localstore;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AnswersScore implements Parcelable {
    Date timeCalculated;
    Date earliestActiveDatetime;
    Date latestActiveDatetime;
    int score;
    int tripCount;
    double totalMiles;

    public int getScore() {
        return score;
    }

    public int getTripCount() {
        return tripCount;
    }

    public double getTotalMiles() {
        return totalMiles;
    }

    public AnswersScore() {
    }

    /**
     * Sets only the score, trip count and mileage; the three dates stay null and are parceled as
     * -1.
     */
    public AnswersScore(int score, int tripCount, double totalMiles) {
        this.score = score;
        this.tripCount = tripCount;
        this.totalMiles = totalMiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(score);
        out.writeLong(timeCalculated != null ? timeCalculated.getTime() : -1);
        out.writeLong(earliestActiveDatetime != null ? earliestActiveDatetime.getTime() : -1);
        out.writeLong(latestActiveDatetime != null ? latestActiveDatetime.getTime() : -1);
        out.writeInt(tripCount);
        out.writeDouble(totalMiles);
    }

    public static final Creator<AnswersScore> CREATOR = new Creator<AnswersScore>() {
        @Override
        public AnswersScore createFromParcel(Parcel parcel) {
            return new AnswersScore(parcel);
        }

        @Override
        public AnswersScore[] newArray(int size) {
            return new AnswersScore[size];
        }
    };

    protected AnswersScore(Parcel in) {
        score = in.readInt();
        // A stored -1 becomes null; any other value becomes a Date at that millisecond count.
        long timeCalculatedLong = in.readLong();
        timeCalculated = timeCalculatedLong == -1 ? null : new Date(timeCalculatedLong);
        long earliestActiveTime = in.readLong();
        earliestActiveDatetime = earliestActiveTime == -1 ? null : new Date(earliestActiveTime);
        long latestActiveTime = in.readLong();
        latestActiveDatetime = latestActiveTime == -1 ? null : new Date(latestActiveTime);
        tripCount = in.readInt();
        totalMiles = in.readDouble();
    }
}
