/*
 * Holds the values describing one trip sample: identifiers, time range, flags, speed and altitude
 * figures, distance and usage totals, plus a fixed-size feature vector and spectrum that clone
 * copies so each copy has its own arrays.
 */
package com.selrator.coreEngine.driving;

/**
 * Holds one trip sample together with its feature vector and spectrum.
 */

public class TripSample implements Cloneable {
    /**
     * Both default to -1 until set.
     */
    private int classification = -1;
    private int subtype = -1;
    private String reportId;
    private String sessionId;
    private long startTime;
    private long endTime;
    private boolean complete = false;
    private boolean valid;
    private String sensorName;
    private long duration;
    private float[] featureVector;
    private double[] spectrum;
    private String label = "";
    private float peakSpeed;
    private float speedVariance;
    private float avgSpeed;
    private float altitudeGain;
    private float startAltitude;
    private float endAltitude;
    private int stopCount;
    private double speedingDistance;
    private double nightDistance;
    private double highwayDistance;
    private double mobileUsageDuration;
    private int gpsSampleCount;

    public TripSample() {
        // Each new sample starts with a 24-value feature vector and a 15-value spectrum, all zero.
        featureVector = new float[24];
        spectrum = new double[15];
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field; only the two arrays are then replaced with copies, so
        // editing one sample's arrays does not change the other.
        TripSample ret = (TripSample) super.clone();
        float[] fv = this.featureVector.clone();
        ret.setSpectrum(this.spectrum.clone());
        ret.setFeatureVector(fv);
        return ret;
    }

    // getters
    public float getPeakSpeed() {
        return peakSpeed;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public float getSpeedVariance() {
        return speedVariance;
    }

    public float getAltitudeGain() {
        return altitudeGain;
    }

    public float getStartAltitude() {
        return startAltitude;
    }

    public float getEndAltitude() {
        return endAltitude;
    }

    public int getStopCount() {
        return stopCount;
    }

    public double getSpeedingDistance() {
        return speedingDistance;
    }

    public double getNightDistance() {
        return nightDistance;
    }

    public double getHighwayDistance() {
        return highwayDistance;
    }

    public double getMobileUsageDuration() {
        return mobileUsageDuration;
    }

    public int getGpsSampleCount() {
        return gpsSampleCount;
    }

    public int getSubtype() {
        return subtype;
    }

    public int getClassification() {
        return classification;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getReportId() {
        return reportId;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it change this sample.
     */
    public double[] getSpectrum() {
        return spectrum;
    }

    public float[] getFeatureVector() {
        return featureVector;
    }

    public String getLabel() {
        return label;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getDuration() {
        return duration;
    }

    public boolean getComplete() {
        return complete;
    }

    public boolean getValid() {
        return valid;
    }

    public String getSensorName() {
        return sensorName;
    }

    // setters
    public void setClassification(int cl) {
        classification = cl;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartTime(long start) {
        startTime = start;
    }

    public void setEndTime(long end) {
        endTime = end;
    }

    public void setReportId(String rid) {
        reportId = rid;
    }

    public void setComplete(boolean comp) {
        complete = comp;
    }

    public void setSessionId(String sid) {
        sessionId = sid;
    }

    public void setSensorName(String sensor) {
        sensorName = sensor;
    }

    /**
     * Stores the given array without copying, so it can have any length and later changes by the
     * caller show up here.
     */
    public void setSpectrum(double[] s) {
        spectrum = s;
    }

    public void setFeatureVector(float[] fv) {
        featureVector = fv;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPeakSpeed(float peakSpeed) {
        this.peakSpeed = peakSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setSpeedVariance(float speedVariance) {
        this.speedVariance = speedVariance;
    }

    public void setAltitudeGain(float altitudeGain) {
        this.altitudeGain = altitudeGain;
    }

    public void setStartAltitude(float startAltitude) {
        this.startAltitude = startAltitude;
    }

    public void setEndAltitude(float endAltitude) {
        this.endAltitude = endAltitude;
    }
}
