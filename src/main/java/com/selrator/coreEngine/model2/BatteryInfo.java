/*
 * Carries one battery reading as a Gson model, where each field is written under the JSON key in
 * its @SerializedName. The level is a float with no range check. Timestamp and location default to
 * empty strings and the charging flag to false, so an unset reading still serializes with all four
 * keys. Each field has a plain getter and setter.
 */
package com.selrator.coreEngine.model2;

import com.google.gson.annotations.SerializedName;

public class BatteryInfo {
    @SerializedName("batteryLevel")
    private float batteryLevel;
    @SerializedName("timeStamp")
    private String timeStamp = "";
    @SerializedName("batteryEventLocation")
    private String batteryEventLocation = "";
    @SerializedName("batteryChargingStatus")
    private boolean batteryChargingStatus = false;

    public BatteryInfo() {
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryEventLocation(String batteryEventLocation) {
        this.batteryEventLocation = batteryEventLocation;
    }

    public void setBatteryChargingStatus(boolean batteryChargingStatus) {
        this.batteryChargingStatus = batteryChargingStatus;
    }

    public void setTimeStamp(String time) {
        this.timeStamp = time;
    }

    public boolean isBatteryChargingStatus() {
        return batteryChargingStatus;
    }

    public String getBatteryEventLocation() {
        return batteryEventLocation;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
