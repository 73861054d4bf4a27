/*
 * Turns one activity recognition result into a parcelable event. It holds the result time, the
 * elapsed-realtime stamp and one ActivityEventData per probable activity. updateFrom copies these
 * out of the ActivityRecognitionResult. The Parcel constructor and writeToParcel use a shared
 * layout: the result, two longs, a presence flag, then the typed list. Equality and hashing use
 * the copied fields rather than the wrapped result.
 */
package com.miritec.android.sensorframework.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.miritec.android.sensorframework.SensorEventData;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity recognition sensor data is a list of activities and confidence values
 * at a given point in time.
 *
 * @see DetectedActivity for supported activity types.
 */
public class ActivityResultEventData extends SensorEventData<ActivityRecognitionResult> {
    private long timestamp;
    private long elapsedRealtimeMillis;
    /**
     * Stays null when the result had no probable activities; the parcel flag and the null-aware
     * equals keep null distinct from an empty list.
     */
    private List<ActivityEventData> activities;

    public ActivityResultEventData(ActivityRecognitionResult data) {
        super(data);
    }

    ActivityResultEventData(Parcel in) {
        // false tells the base constructor that the fields below are read here from the parcel.
        super(in.readParcelable(ActivityRecognitionResult.class.getClassLoader()), false);
        timestamp = in.readLong();
        elapsedRealtimeMillis = in.readLong();
        // Flag 1 means a typed list of ActivityEventData follows. Flag 0 leaves activities null,
        // matching writeToParcel.
        if (1 == in.readInt()) {
            activities = new ArrayList<>();
            in.readTypedList(activities, ActivityEventData.CREATOR);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getData(), flags);
        dest.writeLong(timestamp);
        dest.writeLong(elapsedRealtimeMillis);
        // The int flag is written before the list so the reader knows whether readTypedList may be
        // called at all.
        if (null != activities) {
            dest.writeInt(1);
            dest.writeTypedList(activities);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Exposes the wrapped result as given, including any activities that were not copied into the
     * list.
     */
    public ActivityRecognitionResult getActivityRecognitionResult() {
        return getData();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ActivityResultEventData> CREATOR = new Parcelable.Creator<ActivityResultEventData>() {
        @Override
        public ActivityResultEventData createFromParcel(Parcel in) {
            return new ActivityResultEventData(in);
        }

        @Override
        public ActivityResultEventData[] newArray(int size) {
            return new ActivityResultEventData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ActivityResultEventData that = (ActivityResultEventData) o;

        if (timestamp != that.timestamp) {
            return false;
        }
        if (elapsedRealtimeMillis != that.elapsedRealtimeMillis) {
            return false;
        }
        // Null-aware list comparison: two null lists are equal, and null never equals a non-null
        // list, even an empty one.
        if (null != activities) {
            if (!activities.equals(that.activities)) {
                return false;
            }
        } else {
            if (null != that.activities) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit long into 32 bits by XORing its high half onto its low half, e.g.
        // 0x100000002 becomes 0x100000003, which truncates to 3.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (int) (elapsedRealtimeMillis ^ (elapsedRealtimeMillis >>> 32));
        result = 31 * result + (activities != null ? activities.hashCode() : 0);
        return result;
    }

    @Override
    protected void updateFrom(ActivityRecognitionResult data) {
        if (null != data) {
            timestamp = data.getTime();
            elapsedRealtimeMillis = data.getElapsedRealtimeMillis();
            List<DetectedActivity> localActivities = data.getProbableActivities();
            // A null activity list is treated as size 0, so activities is not assigned and keeps
            // its current value.
            int size = null != localActivities ? localActivities.size() : 0;
            if (size > 0) {
                // Each DetectedActivity is wrapped in order, keeping the result's ranking in the
                // list.
                activities = new ArrayList<>(size);
                DetectedActivity activity;
                for (int i = 0; i < size; i++) {
                    activity = localActivities.get(i);
                    activities.add(new ActivityEventData(activity));
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ActivityResultEventData{" +
                "timestamp=" + timestamp +
                ", elapsedRealtimeMillis=" + elapsedRealtimeMillis +
                ", activities=" + activities +
                '}';
    }
}
