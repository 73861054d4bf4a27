/*
 * Per-component settings for activity recognition, carrying the detection interval that
 * ActivitySensor passes to the update request. Changes go through SensorSettings.updateProperty
 * under a property name. ActivitySensor compares against that name before restarting an active
 * component.
 */
package com.miritec.android.sensorframework.activity;

import com.miritec.android.sensorframework.SensorHost;
import com.miritec.android.sensorframework.SensorSettings;

/**
 * Activity recognition sensor preferences
 */
public class ActivityUpdateSensorData extends SensorSettings<ActivityResultEventData> {
    /**
     * Used both as the property-change name and as the params key read by ActivityUpdateRequester;
     * all three places must use this same string.
     */
    public static final String PROP_DETECTION_INTERVAL = "detectionIntervalMillis";

    private long detectionIntervalMillis;

    public ActivityUpdateSensorData(SensorHost<ActivityUpdateSensorData> host) {
        super(host);
    }

    public long getDetectionIntervalMillis() {
        return detectionIntervalMillis;
    }

    /**
     * Set the detection interval for Activity updates in milliseconds.
     */
    public ActivityUpdateSensorData setDetectionIntervalMillis(long detectionIntervalMillis) {
        // The field changes only when updateProperty returns true, so a rejected value leaves the
        // old interval in place. The method returns this so calls can be chained.
        if (updateProperty(PROP_DETECTION_INTERVAL, detectionIntervalMillis, this.detectionIntervalMillis)) {
            this.detectionIntervalMillis = detectionIntervalMillis;
        }
        return this;
    }
}
