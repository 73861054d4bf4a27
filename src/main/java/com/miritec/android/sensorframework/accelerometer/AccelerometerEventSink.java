/*
 * Per-component accelerometer settings whose events are AccelerometerEventData; all sampling
 * behaviour comes from SamplingSensorComponent.
 */
package com.miritec.android.sensorframework.accelerometer;

import com.miritec.android.sensorframework.SamplingSensorComponent;
import com.miritec.android.sensorframework.SensorHost;

/**
 * Accelerometer sensor preferences
 */
public class AccelerometerEventSink extends SamplingSensorComponent<AccelerometerEventData> {
    public AccelerometerEventSink(SensorHost<AccelerometerEventSink> host) {
        super(host);
    }
}
