/*
 * Holds one detected activity's type and confidence as a parcelable sensor event. The wrapped
 * DetectedActivity goes to SensorEventData, and updateFrom copies its two ints into local fields.
 * The Parcel constructor passes false to the base constructor and then restores both ints itself.
 * Equality, hashing and toString use only those two ints.
 */
package com.miritec.android.sensorframework.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.DetectedActivity;
import com.miritec.android.sensorframework.SensorEventData;

/**
 * Activity recognition sensor data contains the DetectedActivity type
 * and confidence at the timestamp the sensor event is generated.
 */
public class ActivityEventData extends SensorEventData<DetectedActivity> {
    private int type;
    private int confidence;

    public ActivityEventData(DetectedActivity activity) {
        super(activity);
    }

    ActivityEventData(Parcel in) {
        // The read order must mirror writeToParcel (parcelable, then type, then confidence);
        // swapping either side makes type and confidence exchange values.
        super(in.readParcelable(DetectedActivity.class.getClassLoader()), false);
        type = in.readInt();
        confidence = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getData(), flags);
        dest.writeInt(type);
        dest.writeInt(confidence);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ActivityEventData> CREATOR = new Parcelable.Creator<ActivityEventData>() {
        @Override
        public ActivityEventData createFromParcel(Parcel in) {
            return new ActivityEventData(in);
        }

        @Override
        public ActivityEventData[] newArray(int size) {
            return new ActivityEventData[size];
        }
    };

    /**
     * Two instances with equal type and confidence are equal even when their wrapped
     * DetectedActivity objects differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ActivityEventData that = (ActivityEventData) o;

        if (type != that.type) {
            return false;
        }
        if (confidence != that.confidence) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combine, e.g. type 3 and confidence 75 give 31*3+75 = 168.
        int result = type;
        result = 31 * result + confidence;
        return result;
    }

    @Override
    protected void updateFrom(DetectedActivity data) {
        // A null activity leaves type and confidence at their default of 0.
        if (null != data) {
            type = data.getType();
            confidence = data.getConfidence();
        }
    }

    @Override
    public String toString() {
        return "ActivityEventData{" +
                "type=" + type +
                ", confidence=" + confidence +
                '}';
    }
}
