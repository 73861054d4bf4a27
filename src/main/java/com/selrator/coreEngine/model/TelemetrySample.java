/*
 * Mutable record for one telemetry sample: an id, two timestamps, heading, speed, three
 * acceleration axes, three acceleration aggregates, a text label, a location and a GPS time. It
 * only stores values; no setter checks a range or derives one field from another. gpsTime has only
 * a setter here, so it cannot be read back through this class's methods.
 */
package com.selrator.coreEngine.model;

import com.selrator.coreEngine.location.LocationPoint;

public class TelemetrySample {

    private long sampleId;
    private long wallTime;
    private long eventTime;
    /**
     * Heading is the only double; every other measured value is a float.
     */
    private double headingDegrees;
    /**
     * The class does no unit conversion, so callers must supply the speed in the unit its name
     * states.
     */
    private float speedKmh;
    private float accelX;
    private float accelY;
    private float accelZ;
    /**
     * Maximum, average and peak are set independently, so nothing here keeps them consistent with
     * each other or with the three axes.
     */
    private float maxAccel;
    private float avgAccel;
    private float peakAccel;
    private String label;
    /**
     * Stored by reference, so later changes to the given LocationPoint show through this sample.
     */
    private LocationPoint location;
    private long gpsTime;

    public long getSampleId() {
        return sampleId;
    }

    public void setHeadingDegrees(double headingDegrees) {
        this.headingDegrees = headingDegrees;
    }

    public void setAccelX(float accelX) {
        this.accelX = accelX;
    }

    public void setSampleId(long sampleId) {
        this.sampleId = sampleId;
    }

    public void setLocation(LocationPoint location) {
        this.location = location;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getAccelX() {
        return accelX;
    }

    public void setAccelY(float accelY) {
        this.accelY = accelY;
    }

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public float getAccelY() {
        return accelY;
    }

    public void setAccelZ(float accelZ) {
        this.accelZ = accelZ;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public LocationPoint getLocation() {
        return location;
    }

    public void setSpeedKmh(float speedKmh) {
        this.speedKmh = speedKmh;
    }

    public void setWallTime(long wallTime) {
        this.wallTime = wallTime;
    }

    public float getSpeedKmh() {
        return speedKmh;
    }

    public void setMaxAccel(float maxAccel) {
        this.maxAccel = maxAccel;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setAvgAccel(float avgAccel) {
        this.avgAccel = avgAccel;
    }

    public float getMaxAccel() {
        return maxAccel;
    }

    public void setPeakAccel(float peakAccel) {
        this.peakAccel = peakAccel;
    }

    public float getAvgAccel() {
        return avgAccel;
    }

    public float getPeakAccel() {
        return peakAccel;
    }

    public String getLabel() {
        return label;
    }

    public double getHeadingDegrees() {
        return headingDegrees;
    }

    public long getWallTime() {
        return wallTime;
    }
}
