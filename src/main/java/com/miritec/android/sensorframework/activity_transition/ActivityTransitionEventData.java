/*
 * Wraps one Play Services ActivityTransitionEvent as sensor event data and copies its activity
 * type, transition type and elapsed-realtime timestamp into plain fields. updateFrom fills those
 * fields from the event. writeToParcel and the Parcel constructor carry both the wrapped event and
 * the three fields across a Parcel. equals, hashCode and toString use only the three fields and
 * never the wrapped event.
 */
package com.miritec.android.sensorframework.activity_transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.miritec.android.sensorframework.SensorEventData;

public class ActivityTransitionEventData extends SensorEventData<ActivityTransitionEvent> {

    private int activityType;
    private int transitionType;
    private long elapsedRealTimeNanos;

    public ActivityTransitionEventData(ActivityTransitionEvent activityTransitionEvent) {
        super(activityTransitionEvent);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: the wrapped event, then
     * activity type, transition type and timestamp. Changing one side without the other misaligns
     * every later read.
     */
    ActivityTransitionEventData(Parcel parcel) {
        super(parcel.readParcelable(ActivityTransitionEvent.class.getClassLoader()), false);
        this.activityType = parcel.readInt();
        this.transitionType = parcel.readInt();
        this.elapsedRealTimeNanos = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(getData(), flags);
        parcel.writeInt(this.activityType);
        parcel.writeInt(this.transitionType);
        parcel.writeLong(this.elapsedRealTimeNanos);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        // Two instances are equal when the three copied fields match, even if they wrap different
        // event objects.
        ActivityTransitionEventData data = (ActivityTransitionEventData) obj;
        if (this.activityType != data.activityType) {
            return false;
        }
        if (this.transitionType != data.transitionType) {
            return false;
        }
        if (this.elapsedRealTimeNanos != data.elapsedRealTimeNanos) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = this.activityType;
        hashCode = 31 * hashCode + this.transitionType;
        // Folds the 64-bit timestamp into an int by XORing its high and low halves. For example,
        // activityType 3, transitionType 1 and a timestamp of 2^32 + 5 give 1 ^ 5 = 4, so the hash
        // is (3 * 31 + 1) * 31 + 4 = 2918.
        hashCode = 31 * hashCode + (int) (this.elapsedRealTimeNanos ^ (this.elapsedRealTimeNanos >>> 32));
        return hashCode;
    }

    @Override
    protected void updateFrom(ActivityTransitionEvent event) {
        // A null event leaves all three fields as they were.
        if (event != null) {
            this.activityType = event.getActivityType();
            this.transitionType = event.getTransitionType();
            this.elapsedRealTimeNanos = event.getElapsedRealTimeNanos();
        }
    }

    @Override
    public String toString() {
        return "ActivityTransitionEventData{" +
                "activityType=" + this.activityType +
                ", transitionType=" + this.transitionType +
                ", elapsedRealTimeNanos=" + this.elapsedRealTimeNanos +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ActivityTransitionEventData> CREATOR = new Parcelable.Creator<ActivityTransitionEventData>() {
        @Override
        public ActivityTransitionEventData createFromParcel(Parcel source) {
            return new ActivityTransitionEventData(source);
        }

        @Override
        public ActivityTransitionEventData[] newArray(int size) {
            return new ActivityTransitionEventData[size];
        }
    };
}
