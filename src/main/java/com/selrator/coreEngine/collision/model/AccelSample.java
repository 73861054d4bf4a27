package com.selrator.coreEngine.collision.model;

/**
 * One accelerometer reading for MEMS evaluation. getTimeMillis is the sensor clock (nanoseconds,
 * as the evaluation window compares it against seconds x 1E09); getSampleTime is the wall clock in
 * milliseconds.
 */
public class AccelSample {
    private final float x;
    private final float y;
    private final float z;
    private final long sensorTime;
    private final long systemTime;

    public AccelSample(float x, float y, float z, long sensorTime, long systemTime) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.sensorTime = sensorTime;
        this.systemTime = systemTime;
    }

    public long getTimeMillis() {
        return sensorTime;
    }

    public long getSampleTime() {
        return systemTime;
    }

    /**
     * Length of the acceleration vector in m/s², 9.80665 for a device at rest.
     */
    public float getMagnitude() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }
}
