/*
 * Captures five fused-location parameters at construction and writes them into a
 * FusedLocationConfig through its setters each time it is accepted, so one configurator can be
 * reused across requests.
 */
package com.miritec.android.sensorframework.sensor_provider.configurators;

import com.miritec.android.sensorframework.fused.FusedLocationConfig;

import io.reactivex.functions.Consumer;

/**
 * Class that applies parameters to {@link FusedLocationConfig}
 */

public class FusedLocationConfigurator implements Consumer<FusedLocationConfig> {

    private final long interval;
    private final long fastestInterval;
    private final int priority;
    private final long maxWaitTime;
    private final long smallestDisplacement;

    /**
     * Values are stored as given; no range or ordering checks between the intervals are done here.
     */
    public FusedLocationConfigurator(long interval, long fastestInterval,
                                     int priority, long maxWaitTime,
                                     long smallestDisplacement) {
        this.interval = interval;
        this.fastestInterval = fastestInterval;
        this.priority = priority;
        this.maxWaitTime = maxWaitTime;
        this.smallestDisplacement = smallestDisplacement;
    }

    @Override
    public void accept(FusedLocationConfig config) {
        config.setInterval(interval);
        config.setDuration(fastestInterval);
        config.setFastInterval(maxWaitTime);
        config.setWaitTime(smallestDisplacement);
        // Priority is set last, after the other four setters.
        config.setPriority(priority);
    }
}
