/*
 * JSON model of one trip event report: program id and version, device and OS, trip id, event type,
 * event and trip start times, confidence, locale, reference data, raw accelerometer and GPS lists,
 * distance driven and event output. It is filled through setters, and toString serializes the
 * whole object with Gson.
 */
package com.selrator.kernel.core.payload;

import com.selrator.coreEngine.model.GpsTimeRecord;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripEventPayload {
    @SerializedName("programId")
    private int programId;
    @SerializedName("demVersion")
    private String demVersion;
    @SerializedName("mobileAppDevice")
    private String mobileAppDevice;
    @SerializedName("mobileOsVersion")
    private String mobileOsVersion;
    @SerializedName("tripId")
    private String tripId;
    @SerializedName("eventType")
    private int eventType;
    /**
     * These two JSON keys use an underscore form that differs from the Java field names, so the
     * SerializedName values decide the key names in the output.
     */
    @SerializedName("eventStart_TS")
    private String eventStartTs;
    @SerializedName("tripStart_TS")
    private String tripStartTs;
    @SerializedName("eventConfidence")
    private float eventConfidence;
    @SerializedName("locale")
    private String locale;
    @SerializedName("referenceData")
    private String referenceData;
    /**
     * Lists are held by reference and serialized only when toString runs, so changes made to them
     * after setting still appear in the JSON.
     */
    @SerializedName("rawAccelData")
    private List<RawAccelData> rawAccelData;
    @SerializedName("gpsData")
    private List<GpsTimeRecord> gpsData;
    @SerializedName("distanceDriven")
    private float distanceDriven;
    @SerializedName("eventOutput")
    private float[] eventOutput;

    /**
     * Only these three strings start as empty text; the other object fields stay null, and Gson by
     * default omits null fields. So an unset locale produces no locale key at all, while an unset
     * tripId is written as tripId with empty text. Numeric fields default to 0 and are always
     * written.
     */
    public TripEventPayload() {
        this.tripId = "";
        this.referenceData = "";
        this.demVersion = "";
    }

    public float getEventConfidence() {
        return eventConfidence;
    }

    public void setEventConfidence(float eventConfidence) {
        this.eventConfidence = eventConfidence;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setGpsData(List<GpsTimeRecord> gpsData) {
        this.gpsData = gpsData;
    }

    public void setEventOutput(float[] eventOutput) {
        this.eventOutput = eventOutput;
    }

    public void setDistanceDriven(float distanceDriven) {
        this.distanceDriven = distanceDriven;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }


    public void setReferenceData(String referenceData) {
        this.referenceData = referenceData;
    }

    public void setRawAccelData(List<RawAccelData> rawAccelData) {
        this.rawAccelData = rawAccelData;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setEventStartTs(String eventStartTs) {
        this.eventStartTs = eventStartTs;
    }

    public void setDemVersion(String demVersion) {
        this.demVersion = demVersion;
    }

    public void setMobileAppDevice(String mobileAppDevice) {
        this.mobileAppDevice = mobileAppDevice;
    }

    public void setMobileOsVersion(String mobileOsVersion) {
        this.mobileOsVersion = mobileOsVersion;
    }

    public void setTripStartTs(String tripStartTs) {
        this.tripStartTs = tripStartTs;
    }

    @Override
    public String toString() {
        // Builds a new Gson with default settings on every call; the result is the full JSON
        // payload, raw data lists included, so anything that logs or compares toString works on
        // that whole string.
        Gson gson = new Gson();
        //prepare json
        return gson.toJson(this);
    }

}
