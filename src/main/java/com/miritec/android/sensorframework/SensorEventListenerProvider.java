/*
 * Looks up the default sensor of the given type once, at construction, and registers or
 * unregisters listeners for it with the SensorManager. isAvailable reports only whether that
 * lookup found a sensor. requestUpdates takes the sampling period from the params map and uses
 * SENSOR_DELAY_NORMAL when the entry is absent or not an Integer.
 */
package com.miritec.android.sensorframework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Map;

/**
 * Registers SensorEventListeners with the device's SensorManager for one type of hardware sensor.
 */
public class SensorEventListenerProvider implements UpdateRequester<SensorEventListener> {
    private final SensorManager sensorManager;
    private final Sensor sensor;

    public SensorEventListenerProvider(Context context, int sensorType) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // If the sensor service is missing, sensor stays null, so isAvailable is false and
        // requestUpdates does nothing.
        sensor = sensorManager != null ? sensorManager.getDefaultSensor(sensorType) : null;
    }

    @Override
    public boolean hasPermission() {
        // The motion sensors need no permission.
        return true;
    }

    @Override
    public boolean isAvailable() {
        return sensor != null;
    }

    @Override
    public void requestUpdates(SensorEventListener listener, Map<String, Object> params) {
        if (sensor != null) {
            int samplingPeriodUs = SensorManager.SENSOR_DELAY_NORMAL;
            // Only an Integer counts here; a Long of 20000, for example, falls back to
            // SENSOR_DELAY_NORMAL.
            if (params != null && params.get(SamplingSensorComponent.PROP_SAMPLING_PERIOD_US) instanceof Integer) {
                samplingPeriodUs = (Integer) params.get(SamplingSensorComponent.PROP_SAMPLING_PERIOD_US);
            }
            sensorManager.registerListener(listener, sensor, samplingPeriodUs);
        }
    }

    @Override
    public void removeUpdates(SensorEventListener listener) {
        if (sensorManager != null) {
            // Unregistering with only the listener drops it from every sensor it was registered
            // on.
            sensorManager.unregisterListener(listener);
        }
    }
}
