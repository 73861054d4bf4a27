/*
 * Binds the generic listener provider to Sensor.TYPE_ACCELEROMETER, so registering through it
 * delivers accelerometer readings from the device sensor service.
 */
package com.miritec.android.sensorframework.accelerometer;

import android.content.Context;
import android.hardware.Sensor;

import com.miritec.android.sensorframework.SensorEventListenerProvider;

/**
 * A {@link SensorEventListenerProvider} to register for accelerometer events.
 */
public class AccelerometerListenerSource extends SensorEventListenerProvider {
    public AccelerometerListenerSource(Context context) {
        super(context, Sensor.TYPE_ACCELEROMETER);
    }
}
