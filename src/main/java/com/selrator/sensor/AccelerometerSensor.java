package com.selrator.sensor;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * accelerometer sensor helper class to fetch sensor updates
 */
public class AccelerometerSensor extends SensorSource {

    public AccelerometerSensor(SensorManager sensorManager) {
        super(sensorManager);
    }

    /**
     *
     * @return sensor type
     */
    @Override
    protected int getSensorType() {
        // Selects the default accelerometer that connect registers with SensorManager.
        return Sensor.TYPE_ACCELEROMETER;
    }
}
