package com.gallevo.sdk.e;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Accident detection reads the accelerometer and the gyroscope, so a device supports it only when
 * it has both.
 */
public final class AccidentDetectionSupport {
    private AccidentDetectionSupport() {
    }

    public static boolean isSupported(Context context) {
        SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }
}
