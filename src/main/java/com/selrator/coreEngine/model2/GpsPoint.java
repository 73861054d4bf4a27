/*
 * Holds one GPS sample for Gson. Time, speed, position, accuracy, bearing and altitude are
 * serialized under their @SerializedName keys, while timestamp, latitude and longitude are
 * transient and live only in memory. copy returns an independent duplicate made through
 * Object.clone.
 */
package com.selrator.coreEngine.model2;

import com.selrator.coreEngine.support.EngineUtils;
import com.google.gson.annotations.SerializedName;

public class GpsPoint implements Cloneable {
    @SerializedName("gpsTime")
    private String time;
    @SerializedName("gpsSpeed")
    private float speed;
    @SerializedName("gpsPosition")
    private String position;
    @SerializedName("gpsAccuracy")
    private int accuracy;
    @SerializedName("gpsBearing")
    private double bearing;
    @SerializedName("gpsAltitude")
    private double altitude;

    /**
     * Gson skips these, so a point read back from JSON has them at 0 and carries its location only
     * in the position string.
     */
    private transient long timestamp;
    private transient double latitude;
    private transient double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setSpeed(float speed) {
        // The double from EngineUtils.roundTo is cast back to float, so the stored speed has float
        // precision.
        this.speed = (float) EngineUtils.roundTo(speed, 2);
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getSpeed() {
        return speed;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getBearing() {
        return bearing;
    }

    /**
     * Object.clone copies field by field. Every field is a primitive or an immutable String, so
     * the duplicate shares nothing mutable with the original. Since the class implements
     * Cloneable, the checked exception is not thrown here.
     */
    public GpsPoint copy() throws CloneNotSupportedException {
        return (GpsPoint) this.clone();
    }
}
