/*
 * Registers one SensorEventListener with the SensorManager for the sensor type chosen by a
 * subclass, and forwards each reading to the TransitionListener supplied to connect. Accuracy
 * changes are ignored. disconnect takes the sensor type as a parameter instead of asking
 * getSensorType, so the caller chooses which registration is removed.
 */
package com.selrator.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.sensors.listener.TransitionListener;

/**
 * Base class for both hardware and software sensor
 */
abstract class SensorSource {
    private SensorManager sensorManager;
    /**
     * Null until connect is called; readings that arrive while it is null are dropped.
     */
    private TransitionListener<SensorEvent> listener;
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // No implementation
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (listener != null) {
                listener.onResult(sensorEvent);
            }
        }
    };


    SensorSource(final SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    protected abstract int getSensorType();

    /**
     * The type passed here must equal getSensorType for the registration made by connect to be
     * removed.
     */
    public void disconnect(int sensorType) {
        CoreLogger.logDetail("MS_MGR_B", "disconnect");
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        sensorManager.unregisterListener(sensorEventListener, sensor);
    }

    /**
     * The listener is stored before registering so the first reading already has a target;
     * sensorAccuracy is the third argument of registerListener, which SensorManager reads as the
     * sampling rate.
     */
    public void connect(TransitionListener<SensorEvent> listener, int sensorAccuracy) {
        CoreLogger.logDetail("MS_MGR_B", "connect");
        this.listener = listener;
        Sensor gravitySensor = sensorManager.getDefaultSensor(getSensorType());
        sensorManager.registerListener(sensorEventListener, gravitySensor, sensorAccuracy);
    }


}
