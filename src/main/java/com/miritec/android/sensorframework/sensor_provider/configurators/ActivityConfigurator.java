/*
 * Stores one interval and hands it to setDetectionIntervalMillis on each activity-update settings
 * object it accepts.
 */
package com.miritec.android.sensorframework.sensor_provider.configurators;

import com.miritec.android.sensorframework.activity.ActivityUpdateSensorData;

import io.reactivex.functions.Consumer;

/**
 * Configurator that applies properties to {@link ActivityUpdateSensorData}
 */

public class ActivityConfigurator implements Consumer<ActivityUpdateSensorData> {

    private final long interval;

    public ActivityConfigurator(long interval) {
        this.interval = interval;
    }

    @Override
    public void accept(ActivityUpdateSensorData sensor) {
        // The same value is applied to every accepted settings object; no validation happens here.
        sensor.setDetectionIntervalMillis(interval);
    }

}
