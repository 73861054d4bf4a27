/*
 * Validated holder for one sensor reading: a type code, its axis values, the sensor time and a
 * system timestamp. The public constructor rejects bad input up front, and toString renders the
 * reading as one comma-separated line.
 */
package com.selrator.kernel.core.model;

import com.selrator.coreEngine.support.EngineUtils;

public class SensorSample {
    private int sensorType;
    private float[] axisValues;
    private long sensorTime;
    private long systemTimeStamp;

    /**
     * Being private, this no-arg constructor leaves outside code no way to skip the checks below.
     */
    private SensorSample() {
    }

    public SensorSample(int sensorType, float[] axisValues, long sensorTime, long systemTimeStamp) {

        if (axisValues == null)
            throw new IllegalArgumentException("axisValues cannot be null");

        // Zero is rejected as well: a sensorTime of 0 throws, while 1 is accepted. systemTimeStamp
        // is not checked at all.
        if (sensorTime <= 0)
            throw new IllegalArgumentException("sensorTime cannot be zero or negative");

        // Accepted type codes are exactly 1 through 6; for example 0 or 7 throws.
        if (sensorType != 1
                && sensorType != 4
                && sensorType != 3
                && sensorType != 5
                && sensorType != 2
                && sensorType != 6)
            throw new IllegalArgumentException("sensorType must be any of the DEKSensorType");

        this.sensorTime = sensorTime;
        this.sensorType = sensorType;
        this.axisValues = axisValues;
        this.systemTimeStamp = systemTimeStamp;
    }

    public int getSensorType() {
        return sensorType;
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this sample.
     */
    public float[] getAxisValues() {
        return axisValues;
    }

    public long getSensorTime() {
        return sensorTime;
    }

    public long getSystemTimeStamp() {
        return systemTimeStamp;
    }

    @Override
    public String toString() {
        // Reads indexes 0 to 2, so an axisValues array shorter than three throws
        // ArrayIndexOutOfBoundsException here even though the constructor accepted it.
        return getSensorTime()
                + "," + getAxisValues()[0]
                + "," + getAxisValues()[1]
                + "," + getAxisValues()[2]
                + "," + EngineUtils.formatTime(getSystemTimeStamp(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
    }
}
