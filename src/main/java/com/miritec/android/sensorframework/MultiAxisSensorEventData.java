/*
 * Holds one multi-axis reading as a timestamp, an accuracy and a copy of the values. It can be
 * built from a live SensorEvent, where the base constructor calls updateFrom to fill the fields,
 * or rebuilt from a Parcel in the order writeToParcel wrote them. Equality, hash and text use only
 * these three fields, never the kept SensorEvent.
 */
package com.miritec.android.sensorframework;

import android.hardware.SensorEvent;
import android.os.Parcel;

import java.util.Arrays;

/**
 * Event data of a sensor that measures along three axes (accelerometer, gravity...).
 */
public abstract class MultiAxisSensorEventData extends SensorEventData<SensorEvent> {
    /**
     * These fields have no initializers because updateFrom runs inside the super constructor,
     * before any field initializer; an initializer would overwrite what it stored.
     */
    private long timestamp;
    private int accuracy;
    private float[] values;

    protected MultiAxisSensorEventData(SensorEvent event) {
        super(event);
    }

    protected MultiAxisSensorEventData(Parcel in) {
        // Passing false skips updateFrom, and the null event means getSensorEvent returns null on
        // a parceled copy.
        super(null, false);
        // The reads must follow the order of writeToParcel: long, then int, then float array.
        timestamp = in.readLong();
        accuracy = in.readInt();
        values = in.createFloatArray();
    }

    public SensorEvent getSensorEvent() {
        return getData();
    }

    @Override
    protected void updateFrom(SensorEvent event) {
        // A null event leaves the defaults in place: 0, 0 and null values.
        if (event != null) {
            timestamp = event.timestamp;
            accuracy = event.accuracy;
            // The framework reuses its SensorEvent objects: keep a copy of the values.
            values = event.values != null ? event.values.clone() : null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeInt(accuracy);
        dest.writeFloatArray(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MultiAxisSensorEventData that = (MultiAxisSensorEventData) o;
        return timestamp == that.timestamp && accuracy == that.accuracy && Arrays.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int by xoring its high and low halves.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + accuracy;
        result = 31 * result + Arrays.hashCode(values);
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{timestamp=" + timestamp + ", accuracy=" + accuracy
                + ", values=" + Arrays.toString(values) + '}';
    }
}
