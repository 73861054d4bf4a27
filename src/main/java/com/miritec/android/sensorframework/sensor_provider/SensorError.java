/*
 * Message-only Throwable emitted when a requested sensor is missing or unavailable.
 */
package com.miritec.android.sensorframework.sensor_provider;

class SensorError extends Throwable {
    public SensorError(String message) {
        super(message);
    }
}
