/*
 * Gson payload for one raw accelerometer reading: sensor time, three axis values and a system
 * timestamp, filled through setters only.
 */
package com.selrator.kernel.core.payload;

import com.google.gson.annotations.SerializedName;

public class RawAccelData {
    /**
     * SerializedName fixes the JSON keys, so renaming the Java fields leaves the output unchanged.
     */
    @SerializedName("sensorTime")
    private long sensorTime;
    @SerializedName("axisX")
    private float axisX;
    @SerializedName("axisY")
    private float axisY;
    @SerializedName("axisZ")
    private float axisZ;
    @SerializedName("systemTimeStamp")
    private long systemTimeStamp;

    public void setAxisX(float axisX) {
        this.axisX = axisX;
    }

    public void setSensorTime(long sensorTime) {
        this.sensorTime = sensorTime;
    }

    public void setAxisY(float axisY) {
        this.axisY = axisY;
    }

    public void setSystemTimeStamp(long systemTimeStamp) {
        this.systemTimeStamp = systemTimeStamp;
    }

    public void setAxisZ(float axisZ) {
        this.axisZ = axisZ;
    }
}
