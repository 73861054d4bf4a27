package com.selrator.sensor;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Helper class to fetch gravity updates
 */
public class GravitySensor extends SensorSource {

    public GravitySensor(SensorManager sensorManager) {
        super(sensorManager);
    }

    /**
     * @return sensor type
     */
    @Override
    protected int getSensorType() {
        // Selects the default gravity sensor that connect registers with SensorManager.
        return Sensor.TYPE_GRAVITY;
    }
}
