/*
 * Wraps a Play Services ActivityTransitionResult and, in updateFrom, converts its events into a
 * list of ActivityTransitionEventData. Parceling writes the wrapped result, then a 1 or 0 marker,
 * and after a 1 the converted list. The Parcel constructor reads these back in the same order.
 * equals and hashCode depend only on the converted list.
 */
package com.miritec.android.sensorframework.activity_transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.miritec.android.sensorframework.SensorEventData;

import java.util.ArrayList;
import java.util.List;

public class ActivityTransitionResultEventData extends SensorEventData<ActivityTransitionResult> {

    /**
     * Stays null when the result was null or had no events, so readers must handle null as well as
     * a filled list.
     */
    private List<ActivityTransitionEventData> transitions;

    public ActivityTransitionResultEventData(ActivityTransitionResult result) {
        super(result);
    }

    ActivityTransitionResultEventData(Parcel parcel) {
        super(parcel.readParcelable(ActivityTransitionResult.class.getClassLoader()), false);
        // Read & initialize the transitions
        if (parcel.readInt() == 1) {
            this.transitions = new ArrayList<>();
            parcel.readTypedList(this.transitions, ActivityTransitionEventData.CREATOR);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(getData(), flags);
        // Write the Transitions
        if (this.transitions != null) {
            parcel.writeInt(1);
            parcel.writeTypedList(this.transitions);
        } else {
            parcel.writeInt(0);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ActivityTransitionResultEventData data = (ActivityTransitionResultEventData) obj;
        // Lists compare element by element through ActivityTransitionEventData.equals, and two
        // instances with null lists are equal.
        return this.transitions != null ? this.transitions.equals(data.transitions) : data.transitions == null;
    }

    @Override
    public int hashCode() {
        return this.transitions != null ? this.transitions.hashCode() : 0;
    }

    @Override
    protected void updateFrom(ActivityTransitionResult result) {
        // Convert the list of ActivityTransitionEvent objects into an easier-to-work-with structure.
        if (result != null) {
            List<ActivityTransitionEvent> events = result.getTransitionEvents();
            int size = events != null ? events.size() : 0;
            // A null or empty event list skips allocation and keeps transitions as they were. A
            // result with two events gets a list sized 2, holding one wrapper per event in the
            // same order.
            if (size > 0) {
                ActivityTransitionEventData eventData;
                this.transitions = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    ActivityTransitionEvent event = events.get(i);
                    eventData = new ActivityTransitionEventData(event);
                    this.transitions.add(eventData);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ActivityTransitionResultEventData{" +
                "transitions=" + this.transitions +
                '}';
    }

    /**
     * Returns the wrapped result held by the base class, not the converted list.
     */
    public ActivityTransitionResult getActivityTransitionResult() {
        return getData();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ActivityTransitionResultEventData> CREATOR = new Parcelable.Creator<ActivityTransitionResultEventData>() {
        @Override
        public ActivityTransitionResultEventData createFromParcel(Parcel source) {
            return new ActivityTransitionResultEventData(source);
        }

        @Override
        public ActivityTransitionResultEventData[] newArray(int size) {
            return new ActivityTransitionResultEventData[size];
        }
    };
}
