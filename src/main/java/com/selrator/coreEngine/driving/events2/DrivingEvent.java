/*
 * Plain holder for one detected driving event. The event processors fill it through setters, and
 * it is read back through getters; it does no validation or computation of its own.
 */
package com.selrator.coreEngine.driving.events2;

public class DrivingEvent {
    /**
     * Both phone usage and the speed processor store a "lat,long" string here from the event's
     * last fix, while location holds the first fix.
     */
    private String tag;
    private int eventType;
    private long startTime;
    private long endTime;

    private String tripId;
    private int accuracy;
    /**
     * These strings are not always places: the speed processor stores the peak speed in
     * startLocation and the average speed in endLocation, while phone usage sets both to empty.
     */
    private String startLocation;
    private String endLocation;
    private float maxSpeed;
    /**
     * Phone usage stores the event's distance in miles here instead of a speed.
     */
    private float averageSpeed;
    private int sampleCount;
    /**
     * Both processors store the event duration in milliseconds here, taken as end time minus start
     * time.
     */
    private double distance;
    /**
     * Kept as text; phone usage parses it back to a float to track the highest fix speed.
     */
    private String speed;
    /**
     * Stays -1 until setConfidence is called.
     */
    private float confidence = -1.0f;
    private String location;
    /**
     * Holds a speed as text: the speed processor sets it first to the average speed and then to
     * the peak speed.
     */
    private String summary;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getEventType() {
        return eventType;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getDistance() {
        return distance;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getEndLocation() {
        return endLocation;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public String getLocation() {
        return location;
    }

    public String getSummary() {
        return summary;
    }

    public String getSpeed() {
        return speed;
    }

    public float getConfidence() {
        return confidence;
    }
}
