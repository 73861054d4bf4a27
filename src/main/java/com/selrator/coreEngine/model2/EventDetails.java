/*
 * Describes one detected driving event for Gson. Each serialized field maps to the key in its
 * @SerializedName, while latitude, longitude and note are transient and stay out of the JSON.
 * Setters store values without range or null checks. A field never set keeps its default: 0 for
 * numbers, an empty string for timestamps and locations, and -1 for confidence.
 */
package com.selrator.coreEngine.model2;

import com.selrator.coreEngine.support.EngineUtils;
import com.google.gson.annotations.SerializedName;

public class EventDetails {
    @SerializedName("eventType")
    private int type;
    @SerializedName("eventDuration")
    private double duration;
    /**
     * Timestamps and locations are plain strings and are never parsed, so any format passes
     * through unchanged.
     */
    @SerializedName("eventStart_TS")
    private String startTimestamp = "";
    @SerializedName("eventEnd_TS")
    private String endTimestamp = "";
    @SerializedName("eventStartLocation")
    private String startLocation = "";
    @SerializedName("eventEndLocation")
    private String endLocation = "";
    @SerializedName("eventMilesDriven")
    private double milesDriven;
    @SerializedName("eventSpeedChange")
    private double speedChange;
    @SerializedName("eventSampleSpeed")
    private float sampleSpeed;
    @SerializedName("eventSensorDetectionMthd")
    private int sensorDetectionMethod;
    @SerializedName("eventGPSSignalStrength")
    private int gpsSignalStrength;
    /**
     * Starts at -1 rather than 0, so getConfidence returns -1 until setConfidence is called.
     */
    @SerializedName("eventConfidence")
    private float confidence = -1;
    /**
     * Gson neither writes nor reads these three, so an event read from JSON has latitude and
     * longitude 0 and an empty note.
     */
    private transient double latitude;
    private transient double longitude;
    private transient String note = "";

    public int getGpsSignalStrength() {
        return gpsSignalStrength;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setSampleSpeed(float sampleSpeed) {
        this.sampleSpeed = sampleSpeed;
    }

    public void setGpsSignalStrength(int gpsSignalStrength) {
        this.gpsSignalStrength = gpsSignalStrength;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public float getSampleSpeed() {
        return sampleSpeed;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setSensorDetectionMethod(int detectionMethod) {
        this.sensorDetectionMethod = detectionMethod;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setSpeedChange(double speedChange) {
        this.speedChange = speedChange;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setMilesDriven(double milesDriven) {
        // Stores what EngineUtils.roundTo returns for two places instead of the raw argument, so
        // getMilesDriven may differ from the value passed in.
        this.milesDriven = EngineUtils.roundTo(milesDriven, 2);
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    public double getSpeedChange() {
        return speedChange;
    }

    public void setDuration(double duration) {
        // Stored as given, without the division by 1000 that TripSummary.setDuration applies.
        this.duration = duration;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getMilesDriven() {
        return milesDriven;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public String getEndLocation() {
        return endLocation;
    }

    public double getDuration() {
        return duration;
    }

    public String getNote() {
        return note;
    }

    public int getSensorDetectionMethod() {
        return sensorDetectionMethod;
    }

    public int getType() {
        return type;
    }

    public float getConfidence() {
        return confidence;
    }
}
