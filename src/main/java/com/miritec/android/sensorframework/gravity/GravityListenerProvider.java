package com.miritec.android.sensorframework.gravity;

import android.content.Context;
import android.hardware.Sensor;

import com.miritec.android.sensorframework.SensorEventListenerProvider;

/**
 * Provides data from the gravity sensor of the device.
 */
public class GravityListenerProvider extends SensorEventListenerProvider {
    /**
     * @param context an instance of the caller's Context.
     */
    public GravityListenerProvider(Context context) {
        super(context, Sensor.TYPE_GRAVITY);
    }
}
