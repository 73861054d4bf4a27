/*
 * Collects the results of one trip for Gson. Serialized fields take the key in their
 * @SerializedName, while transient fields stay in memory. Most setters store their argument
 * unchanged. The exceptions are setDuration and setIdleTime, which divide by 1000,
 * setMemberDeviceId, which skips null, and setTripRejected, which maps a boolean to a string flag.
 * getSegments, getEventDetails and getGeoPoints create an empty list when none is set, so they
 * never return null. Arrays and lists passed to setters are held by reference, not copied.
 */
package com.selrator.coreEngine.model2;

import com.selrator.coreEngine.support.JsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TripSummary {
    @SerializedName("memberDeviceId")
    private String memberDeviceId = "";
    @SerializedName("tripId")
    private String tripId = "";
    @SerializedName("tripStart_TS")
    private String tripStartTime = "";
    @SerializedName("tripEnd_TS")
    private String tripEndTime = "";
    @SerializedName("tripStartLocation")
    private String tripStartLocation = "";
    @SerializedName("tripEndLocation")
    private String tripEndLocation = "";
    /**
     * Distance, average speed and max speed are stored exactly as given; only duration and idle
     * time are converted.
     */
    @SerializedName("distance")
    private double distance;
    @SerializedName("duration")
    private double duration;
    @SerializedName("averageSpeed")
    private double averageSpeed;
    @SerializedName("maxSpeed")
    private double maxSpeed;
    /**
     * These two arrays have no default, so their getters return null until they are set, unlike
     * the four histograms further down.
     */
    @SerializedName("speedHistogram")
    private double[] speedHistogram;
    @SerializedName("tripDistanceInHoursHistogram")
    private float[] tripDistanceHistogram;
    @SerializedName("milesAtorOverMaxSpeed")
    private double milesAtOrOverMaxSpeed;
    @SerializedName("idleTime")
    private double idleTime;
    @SerializedName("phoneLockCount")
    private int phoneLockCount;
    @SerializedName("phoneUnLockCount")
    private int phoneUnlockCount;
    @SerializedName("segments")
    private List<String> segments;
    @SerializedName("collisionCount")
    private int collisionCount;
    @SerializedName("startTripBatteryLevel")
    private float startBatteryLevel;
    @SerializedName("endTripBatteryLevel")
    private float endBatteryLevel;
    @JsonUtils.KeepField
    @SerializedName("geoPoint")
    private List<GpsPoint> geoPoints;
    /**
     * Both terminate fields start at -1, and their getters return -1 until a setter runs.
     */
    @SerializedName("tripTerminateId")
    private int tripTerminateId = -1;
    @SerializedName("tripTerminateReason")
    private int tripTerminateReason = -1;
    /**
     * setTripRejected writes only "1" or "0". isTripRejected treats any value other than "0" as
     * rejected, so a "2" read from JSON also counts.
     */
    @SerializedName("tripRejectReason")
    private String tripRejectReason = "0";
    @SerializedName("speedingCount")
    private int speedingCount;
    @SerializedName("brakingCount")
    private int brakingCount;
    @SerializedName("accelerationCount")
    private int accelerationCount;
    @SerializedName("eventDetails")
    private List<EventDetails> eventDetails;
    @SerializedName("tripRemove_TS")
    private String tripRemoveTime = "";
    /**
     * Starts as an empty SdkData, so getSdkData returns an empty string before any setSdkData
     * call.
     */
    @SerializedName("metadata")
    private SdkData metadata = new SdkData();
    @SerializedName("tripIgnoreTime")
    private String tripIgnoreTime = "";
    @SerializedName("demVersion")
    private String demVersion = "";

    /**
     * Kept in memory only, so they never reach the JSON.
     */
    private transient String label = "";
    private transient String reportId;
    private transient int stopCount;
    private transient double speedingDistance;
    private transient double nightDistance;
    private transient double highwayDistance;
    private transient double mobileUsageDuration;
    private transient int gpsSampleCount;

    /**
     * The brake and acceleration histograms start as zero-filled arrays of 11 floats, and the two
     * event histograms start as arrays of 6 ints. Their setters replace the reference with no
     * length check, so an array of any length is serialized as it is.
     */
    @SerializedName("brakeHistogram")
    private float[] brakeHistogram = new float[11];
    @SerializedName("accelerationHistogram")
    private float[] accelerationHistogram = new float[11];
    @SerializedName("brakeEventsHistogram")
    private int[] brakeEventsHistogram = new int[6];
    @SerializedName("accelerationEventsHistogram")
    private int[] accelerationEventsHistogram = new int[6];

    public TripSummary() {

    }

    /**
     * Delegates to the nested SdkData without transforming the value.
     */
    public String getSdkData() {
        return this.metadata.getSdkData();
    }

    public String getLabel() {
        return label;
    }

    public String getReportId() {
        return reportId;
    }

    public void setStopCount(int stopCount) {
        this.stopCount = stopCount;
    }

    public void setSpeedingDistance(double speedingDistance) {
        this.speedingDistance = speedingDistance;
    }

    public void setNightDistance(double nightDistance) {
        this.nightDistance = nightDistance;
    }

    public void setHighwayDistance(double highwayDistance) {
        this.highwayDistance = highwayDistance;
    }

    public void setMobileUsageDuration(double mobileUsageDuration) {
        this.mobileUsageDuration = mobileUsageDuration;
    }

    public void setGpsSampleCount(int gpsSampleCount) {
        this.gpsSampleCount = gpsSampleCount;
    }

    public String getTripRemoveTime() {
        return tripRemoveTime;
    }

    public float getEndBatteryLevel() {
        return endBatteryLevel;
    }

    public float getStartBatteryLevel() {
        return startBatteryLevel;
    }

    public String getTripIgnoreTime() {
        return tripIgnoreTime;
    }

    public String getDemVersion() {
        return demVersion;
    }

    public int getPhoneLockCount() {
        return phoneLockCount;
    }

    public int getPhoneUnlockCount() {
        return phoneUnlockCount;
    }

    public int getCollisionCount() {
        return collisionCount;
    }

    /**
     * When no list is set, or JSON had none, an empty list is created and kept, so items added to
     * the result become part of this summary.
     */
    public List<String> getSegments() {
        if (segments == null) {
            segments = new ArrayList<>();
        }
        return segments;
    }

    public String getMemberDeviceId() {
        return memberDeviceId;
    }

    /**
     * Keeps the caller's list, so later changes to it are reflected here.
     */
    public void setEventDetails(List<EventDetails> eventDetails) {
        this.eventDetails = eventDetails;
    }

    /**
     * A null argument leaves the current id, which is empty by default, in place.
     */
    public void setMemberDeviceId(String memberDeviceId) {
        if (memberDeviceId != null) {
            this.memberDeviceId = memberDeviceId;
        }
    }

    public void setTripRejected(boolean tripRejected) {
        tripRejectReason = tripRejected ? "1" : "0";
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setSpeedHistogram(double[] speedHistogram) {
        this.speedHistogram = speedHistogram;
    }

    public void setEndBatteryLevel(float endBatteryLevel) {
        this.endBatteryLevel = endBatteryLevel;
    }

    public void setTripDistanceHistogram(float[] tripDistanceHistogram) {
        this.tripDistanceHistogram = tripDistanceHistogram;
    }

    public void setAccelerationCount(int accelerationCount) {
        this.accelerationCount = accelerationCount;
    }

    public void setBrakeEventsHistogram(int[] brakeEventsHistogram) {
        this.brakeEventsHistogram = brakeEventsHistogram;
    }

    public int getAccelerationCount() {
        return accelerationCount;
    }

    /**
     * Holds the caller's list, not a copy, so points added to it later are serialized with this
     * summary.
     */
    public void setGeoPoints(List<GpsPoint> trip_gpsPoints) {
        this.geoPoints = trip_gpsPoints;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    /**
     * The argument is divided by 1000 before it is stored, so setDuration(90500) makes
     * getDuration() return 90.5. Passing getDuration() back in would divide again.
     */
    public void setDuration(double duration) {
        this.duration = duration / 1000;
    }

    public void setStartBatteryLevel(float startBatteryLevel) {
        this.startBatteryLevel = startBatteryLevel;
    }

    public void setBrakeHistogram(float[] brakeHistogram) {
        this.brakeHistogram = brakeHistogram;
    }

    public void setSpeedingCount(int speedingCount) {
        this.speedingCount = speedingCount;
    }

    public void setAccelerationEventsHistogram(int[] accelerationEventsHistogram) {
        this.accelerationEventsHistogram = accelerationEventsHistogram;
    }

    public int getSpeedingCount() {
        return speedingCount;
    }

    /**
     * A null argument is replaced by a new empty list at the next getSegments call.
     */
    public void setSegments(List<String> segments) {
        this.segments = segments;
    }

    public void setTripStartLocation(String tripStartLocation) {
        this.tripStartLocation = tripStartLocation;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setAccelerationHistogram(float[] accelerationHistogram) {
        this.accelerationHistogram = accelerationHistogram;
    }

    public void setBrakingCount(int brakingCount) {
        this.brakingCount = brakingCount;
    }

    public int getBrakingCount() {
        return brakingCount;
    }

    public void setTripEndLocation(String tripEndLocation) {
        this.tripEndLocation = tripEndLocation;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setTripTerminateId(int tripTerminateId) {
        this.tripTerminateId = tripTerminateId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripStartTime(String tripStartTime) {
        this.tripStartTime = tripStartTime;
    }

    public void setIdleTime(double milliSecs) {
        // Same division as setDuration: setIdleTime(2500) stores 2.5.
        this.idleTime = milliSecs / 1000.0;
    }

    public void setTripTerminateReason(int reason) {
        this.tripTerminateReason = reason;
    }

    public String getTripStartLocation() {
        return tripStartLocation;
    }

    public void setTripEndTime(String tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    public void setMilesAtOrOverMaxSpeed(double milesAtOrOverMaxSpeed) {
        this.milesAtOrOverMaxSpeed = milesAtOrOverMaxSpeed;
    }

    public void setPhoneLockCount(int phoneLockCount) {
        this.phoneLockCount = phoneLockCount;
    }

    public String getTripEndLocation() {
        return tripEndLocation;
    }

    /**
     * metadata is recreated when it is null, so the string always has a holder.
     */
    public void setSdkData(String sdkData) {
        if (metadata == null) {
            metadata = new SdkData();
        }
        metadata.setSdkData(sdkData);
    }

    public void setPhoneUnlockCount(int phoneUnlockCount) {
        this.phoneUnlockCount = phoneUnlockCount;
    }

    public String getTripStartTime() {
        return tripStartTime;
    }

    public void setTripRemoveTime(String tripRemoveTime) {
        this.tripRemoveTime = tripRemoveTime;
    }

    public void setCollisionCount(int collisionCount) {
        this.collisionCount = collisionCount;
    }

    public String getTripEndTime() {
        return tripEndTime;
    }

    public void setTripIgnoreTime(String tripIgnoreTime) {
        this.tripIgnoreTime = tripIgnoreTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDemVersion(String demVersion) {
        this.demVersion = demVersion;
    }

    public double getDuration() {
        return duration;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Lazily creates the list, the same way getSegments does.
     */
    public List<EventDetails> getEventDetails() {
        if (eventDetails == null) {
            eventDetails = new ArrayList<>();
        }
        return eventDetails;
    }

    public int getTripTerminateId() {
        return tripTerminateId;
    }

    public int getTripTerminateReason() {
        return tripTerminateReason;
    }

    public double getIdleTime() {
        return idleTime;
    }

    /**
     * Lazily creates the list, the same way getSegments does.
     */
    public List<GpsPoint> getGeoPoints() {
        if (geoPoints == null) {
            geoPoints = new ArrayList<>();
        }
        return geoPoints;
    }

    public double getMilesAtOrOverMaxSpeed() {
        return milesAtOrOverMaxSpeed;
    }

    public float[] getTripDistanceHistogram() {
        return tripDistanceHistogram;
    }

    public boolean isTripRejected() {
        // The comparison ignores case. The default "0" gives false and "1" gives true.
        return !tripRejectReason.equalsIgnoreCase("0");
    }

    public double[] getSpeedHistogram() {
        return speedHistogram;
    }

    public float[] getBrakeHistogram() {
        // The live array is returned, so writes into it change this summary, and the same holds
        // for the three getters below.
        return brakeHistogram;
    }

    public float[] getAccelerationHistogram() {
        return accelerationHistogram;
    }

    public int[] getBrakeEventsHistogram() {
        return brakeEventsHistogram;
    }

    public int[] getAccelerationEventsHistogram() {
        return accelerationEventsHistogram;
    }
}
