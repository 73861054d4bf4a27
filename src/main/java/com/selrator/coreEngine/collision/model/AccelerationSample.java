package com.selrator.coreEngine.collision.model;

/**
 * One buffered accelerometer reading of a collision window, with the sensor and the wall-clock
 * time it was taken at.
 */
public class AccelerationSample {
    private final float accelX;
    private final float accelY;
    private final float accelZ;
    private final long sensorTime;
    private final long systemTimeStamp;

    public AccelerationSample(float accelX, float accelY, float accelZ, long sensorTime, long systemTimeStamp) {
        this.accelX = accelX;
        this.accelY = accelY;
        this.accelZ = accelZ;
        this.sensorTime = sensorTime;
        this.systemTimeStamp = systemTimeStamp;
    }

    public float getAccelX() {
        return accelX;
    }

    public float getAccelY() {
        return accelY;
    }

    public float getAccelZ() {
        return accelZ;
    }

    public long getSensorTime() {
        return sensorTime;
    }

    public long getSystemTimeStamp() {
        return systemTimeStamp;
    }
}
