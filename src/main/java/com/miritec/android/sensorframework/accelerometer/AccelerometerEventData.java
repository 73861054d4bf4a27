/*
 * Wraps one accelerometer SensorEvent as a parcelable three-axis sample. All value handling and
 * parcel layout come from MultiAxisSensorEventData, and this class adds only the concrete
 * constructors and the CREATOR that Android uses to rebuild it.
 */
package com.miritec.android.sensorframework.accelerometer;

import android.hardware.SensorEvent;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.sensorframework.MultiAxisSensorEventData;

/**
 * Accelerometer sensor data contains a three-axis vector.
 */
public class AccelerometerEventData extends MultiAxisSensorEventData {

    public AccelerometerEventData(SensorEvent event) {
        super(event);
    }

    /**
     * Package-private because only CREATOR should rebuild instances from a Parcel; the base class
     * reads whatever its own writeToParcel wrote.
     */
    AccelerometerEventData(Parcel in) {
        super(in);
    }

    /**
     * Without this field Android could not unparcel this subclass, so a received instance could
     * not come back as AccelerometerEventData.
     */
    public static final Parcelable.Creator<AccelerometerEventData> CREATOR = new Parcelable.Creator<AccelerometerEventData>() {
        @Override
        public AccelerometerEventData createFromParcel(Parcel in) {
            return new AccelerometerEventData(in);
        }

        @Override
        public AccelerometerEventData[] newArray(int size) {
            return new AccelerometerEventData[size];
        }
    };
}
