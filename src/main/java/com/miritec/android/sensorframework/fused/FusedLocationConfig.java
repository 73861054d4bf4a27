/*
 * Holds the five request options for fused location updates (interval, fastest interval, duration,
 * priority and wait time) for one sensor component. Each setter passes the property name with the
 * new and old values to updateProperty, stores the value only when that call returns true, and
 * returns this so calls can be chained. The names passed must match the keys that
 * FusedLocationSensor checks before restarting an active request and puts into the map it hands to
 * FusedLocationUpdater.
 */
package com.miritec.android.sensorframework.fused;

import com.miritec.android.sensorframework.SensorHost;
import com.miritec.android.sensorframework.SensorSettings;
import com.miritec.android.sensorframework.location.LocationEventData;

public class FusedLocationConfig extends SensorSettings<LocationEventData> {
    /**
     * All fields start at zero until set. FusedLocationUpdater divides duration by interval only
     * when interval is above zero, so an unset interval leaves the number of updates unlimited.
     */
    private long interval;
    private long fastInterval;
    private long duration;
    private int priority;
    private long waitTime;

    public FusedLocationConfig(SensorHost<FusedLocationConfig> host) {
        super(host);
    }

    public long getInterval() {
        return interval;
    }

    public FusedLocationConfig setInterval(long interval) {
        if (updateProperty("interval", interval, this.interval)) {
            this.interval = interval;
        }

        return this;
    }

    public long getFastInterval() {
        return fastInterval;
    }

    public FusedLocationConfig setFastInterval(long fastInterval) {
        if (updateProperty("fastInterval", fastInterval, this.fastInterval)) {
            this.fastInterval = fastInterval;
        }

        return this;
    }

    public long getDuration() {
        return duration;
    }

    public FusedLocationConfig setDuration(long duration) {
        if (updateProperty("duration", duration, this.duration)) {
            this.duration = duration;
        }

        return this;
    }

    public int getPriority() {
        return priority;
    }

    public FusedLocationConfig setPriority(int priority) {
        if (updateProperty("priority", priority, this.priority)) {
            this.priority = priority;
        }

        return this;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public FusedLocationConfig setWaitTime(long waitTime) {
        if (updateProperty("waitTime", waitTime, this.waitTime)) {
            this.waitTime = waitTime;
        }

        return this;
    }
}
