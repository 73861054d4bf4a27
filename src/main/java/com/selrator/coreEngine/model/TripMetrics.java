/*
 * Mutable summary of one trip: its id, distance, start and end times and average speed, stored as
 * given with no checks. startTime has only a setter here, so it cannot be read back through this
 * class.
 */
package com.selrator.coreEngine.model;

public class TripMetrics {

    private float distance;

    private long startTime;
    private long endTime;

    private float averageSpeed;
    private String tripId;

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }


    public String getTripId() {
        return tripId;
    }

}
