/*
 * Adapts the multi-axis sensor controller to the accelerometer. It creates one
 * AccelerometerEventSink per settings request, with this sensor as its host, and turns each
 * incoming SensorEvent into AccelerometerEventData for dispatch. The Context constructor plugs in
 * AccelerometerListenerSource as the update requester. The other constructor takes any
 * UpdateRequester of SensorEventListener, so a different source can be supplied.
 */
package com.miritec.android.sensorframework.accelerometer;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.miritec.android.sensorframework.MultiAxisSensor;
import com.miritec.android.sensorframework.MultiAxisSensorEventData;
import com.miritec.android.sensorframework.SensorComponentManager;
import com.miritec.android.sensorframework.UpdateRequester;

/**
 * A Sensor implementation which provides accelerometer sensor updates.
 */
public class AccelerometerSensor extends MultiAxisSensor<AccelerometerEventSink, AccelerometerEventData> {

    public AccelerometerSensor(Context context, SensorComponentManager manager) {
        this(manager, new AccelerometerListenerSource(context));
    }

    /**
     * The settings class is passed up so the base controller knows which component type this
     * sensor manages.
     */
    public AccelerometerSensor(SensorComponentManager manager, UpdateRequester<SensorEventListener> updateRequester) {
        super(manager, updateRequester, AccelerometerEventSink.class);
    }

    @Override
    protected AccelerometerEventSink newSettings() {
        return new AccelerometerEventSink(this);
    }

    /**
     * Keeps the concrete return type; toEventData delegates here, so overriding this method
     * changes how every dispatched event is built.
     */
    protected AccelerometerEventData newEventData(SensorEvent event) {
        return new AccelerometerEventData(event);
    }

    @Override
    protected MultiAxisSensorEventData toEventData(SensorEvent event) {
        return newEventData(event);
    }
}
