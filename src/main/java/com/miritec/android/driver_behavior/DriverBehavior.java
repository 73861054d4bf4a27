/*
 * Holds the data model shared by the drive-analysis code: enums for modes and event types, a
 * location, an SDK descriptor, a trip, and a hierarchy of driver events rooted at DriverEvent.
 * Trips and events write themselves to org.json objects, converting most millisecond times to
 * whole seconds and leaving out optional values, while Gson annotations give JSON names for Gson.
 * Recorder and EventCallback only declare contracts; TIMESTAMP_ORDER sorts events chronologically.
 */
package com.miritec.android.driver_behavior;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverBehavior {

    public static interface Recorder
    {
        boolean initialize(Context context) throws IOException;

        void setEnabled(boolean enabled);

        void logout();

        void stop();

        void uploadLogs();

        boolean isActive();
    }

    /**
     * Callbacks for trip start, trip end with or without its events, crash detection, and
     * file-send status codes; each receives a Context.
     */
    public static interface EventCallback {

        public void onTripStarted(Context context, TripStartEvent tripStartEvent);

        public void onTripEndedWithEvents(Context context, Trip trip, List<DriverEvent> events);

        public void onTripEnded(Context context, Trip trip);

        public void onCrashDetected(Context context, CrashEvent crashEvent);

        public void onFileSent(Context context, File file, int statusCode);
    }

    public static enum AnalysisState
    {
        ON,
        OFF,
        UNSUPPORTED,
        SUPPORTED
    }

    /**
     * The SerializedName strings match getValue, so Gson's string form and writeJson's numeric
     * form use the same code for each constant.
     */
    public static enum UserMode
    {
        @SerializedName("0")DRIVER(0),
        @SerializedName("1")PASSENGER(1);

        private final int mValue;

        private UserMode(int value)
        {
            this.mValue = value;
        }

        public final int getValue()
        {
            return mValue;
        }
    }

    /**
     * INVALID (0) is also the fallback writeJson uses when a trip has no type.
     */
    public static enum TripType
    {
        @SerializedName("0")INVALID(0),
        @SerializedName("1")NON_DRIVING(1),
        @SerializedName("2")DRIVE(2);

        private final int mValue;

        private TripType(int value)
        {
            this.mValue = value;
        }

        public final int getValue()
        {
            return mValue;
        }
    }

    public static enum EventType
    {
        TRIP_START,
        HARD_BRAKING,
        CRASH,
        MOCK_COLLISION,
        SPEEDING,
        SPEED_EXCEEDED,
        SPEED_RESTORED,
        RAPID_ACCELERATION,
        DISTRACTED,
        DISTRACTED_START,
        DISTRACTED_END,
        TRIP_END;
    }

    /**
     * A plain coordinate with accuracy; the Gson names are lat, lon and accuracy, the same keys
     * toJson writes.
     */
    public static class Location implements Serializable
    {
        @SerializedName("lat")
        public double latitude;
        @SerializedName("lon")
        public double longitude;
        @SerializedName("accuracy")
        public double accuracy;

        public Location(double latitude, double longitude, double accuracy)
        {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
        }

        public JSONObject toJson() throws JSONException
        {
            JSONObject json = new JSONObject();
            json.put("lat", latitude);
            json.put("lon", longitude);
            // Accuracy is optional: zero or negative values are left out, so 0 accuracy produces
            // only lat and lon.
            if(accuracy > 0.0)
                json.put("accuracy", accuracy);

            return json;
        }

        public LatLng toLatLng()
        {
            return new LatLng(latitude, longitude);
        }
    }

    /**
     * SDK vendor and version that can travel in a Parcel or be written as JSON.
     */
    public static class Sdk implements Parcelable
    {
        public static final Creator<Sdk> CREATOR = new Creator<Sdk>()
        {
            public Sdk createFromParcel(Parcel in)
            {
                return new Sdk(in);
            }

            public Sdk[] newArray(int size)
            {
                return new Sdk[size];
            }
        };

        @SerializedName("sdkVendor")
        private final String vendor;

        public String getVendor() {
            return vendor;
        }

        @SerializedName("sdkVersion")
        private final String version;

        public Sdk(String vendor, String version)
        {
            this.vendor = vendor;
            this.version = version;
        }

        /**
         * Fields are read in the same order writeToParcel writes them, vendor then version;
         * changing one order without the other swaps the values.
         */
        public Sdk(Parcel in)
        {
            vendor = in.readString();
            version = in.readString();
        }

        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(vendor);
            dest.writeString(version);
        }

        public int describeContents()
        {
            return 0;
        }

        public JSONObject toJson() throws JSONException
        {
            JSONObject json = new JSONObject();
            json.put("sdkVendor", vendor);
            json.put("sdkVersion", version);
            return json;
        }

        /**
         * Case-insensitive vendor check; a null vendor gives false.
         */
        public boolean isArity() {
            return getVendor() != null && getVendor().equalsIgnoreCase("arity");
        }
    }

    /**
     * Trip summary with speeds, distance, millisecond start and end times, waypoints and an SDK
     * descriptor; score starts at -1 and has no setter.
     */
    public static class Trip
    {
        private String id;

        private double topSpeed;
        private double averageSpeed;
        private double distance;

        private long startTime;
        private long endTime;

        private int score = -1;

        private List<Location> waypoints;
        private UserMode userMode;
        private TripType tripType;

        @SerializedName("sdk")
        private Sdk sdk;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public double getTopSpeed() {
            return topSpeed;
        }

        public void setTopSpeed(double topSpeed) {
            this.topSpeed = topSpeed;
        }

        public double getAverageSpeed() {
            return averageSpeed;
        }

        public void setAverageSpeed(double averageSpeed) {
            this.averageSpeed = averageSpeed;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public List<Location> getWaypoints() {
            return waypoints;
        }

        public void setWaypoints(List<Location> waypoints) {
            this.waypoints = waypoints;
        }

        public void setUserMode(UserMode userMode) {
            this.userMode = userMode;
        }

        public TripType getTripType() {
            return tripType;
        }

        public void setTripType(TripType tripType) {
            this.tripType = tripType;
        }

        public Sdk getSdk() {
            return sdk;
        }

        public void setSdk(Sdk sdk) {
            this.sdk = sdk;
        }

        /**
         * Writes the trip into the given object and normalizes its own fields along the way:
         * negative speeds are stored back as 0.0 and a null waypoint list is replaced by an empty
         * one, so these changes persist after the call.
         */
        public void writeJson(JSONObject json) throws JSONException
        {
            if(topSpeed < 0.0)
                topSpeed = 0.0;

            json.put("topSpeed", topSpeed);

            if(averageSpeed < 0.0)
                averageSpeed = 0.0;

            json.put("averageSpeed", averageSpeed);

            json.put("distance", distance);
            // Integer division drops milliseconds, e.g. 1500999 ms becomes 1500 s.
            json.put("startTime", startTime / 1000);
            json.put("endTime", endTime / 1000);
            json.put("id", id);
            json.put("score", score);
            // Missing trip type and user mode fall back to INVALID (0) and DRIVER (0).
            json.put("driveType", tripType != null ? tripType.getValue() : TripType.INVALID.getValue());
            json.put("userMode", userMode != null ? userMode.getValue() : UserMode.DRIVER.getValue());

            if(waypoints == null)
                waypoints = new ArrayList<>();

            JSONArray jsWaypoints = new JSONArray();
            for(Location waypoint : waypoints)
                jsWaypoints.put(waypoint.toJson());

            json.put("waypoints", jsWaypoints);

            // sdk must be set; a null sdk throws NullPointerException here, after the other keys
            // have already been written.
            json.put("sdk", sdk.toJson());
        }

        /**
         * A JSONException is swallowed and whatever keys were written before it are returned.
         */
        @Override
        public String toString()
        {
            JSONObject json = new JSONObject();
            try
            {
                writeJson(json);
            }
            catch(JSONException e)
            {
            }
            return json.toString();
        }
    }

    /**
     * Base event with ids, type, millisecond timestamp, speed values and optional location;
     * subclasses set the type in their constructors and may extend toJson.
     */
    public static class DriverEvent
    {
        private String id;
        private String tripId;
        private EventType eventType;
        private long timestamp;
        private double speed;
        private double speedChange;
        private Location location;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTripId() {
            return tripId;
        }

        public void setTripId(String tripId) {
            this.tripId = tripId;
        }

        public EventType getEventType() {
            return eventType;
        }

        public void setEventType(EventType eventType) {
            this.eventType = eventType;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public double getSpeed() {
            return speed;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public double getSpeedChange() {
            return speedChange;
        }

        public void setSpeedChange(double speedChange) {
            this.speedChange = speedChange;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        /**
         * eventType must be set or calling toString on it throws. Speed and speedChange are
         * written only when strictly positive, so zero and negative values are both left out; the
         * timestamp is converted to whole seconds.
         */
        public JSONObject toJson() throws JSONException
        {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("tripId", tripId);
            json.put("eventType", eventType.toString());
            json.put("timestamp", timestamp / 1000);
            if(speed > 0.0)
                json.put("speed", speed);
            if(speedChange > 0.0)
                json.put("speedChange", speedChange);
            if(location != null)
                json.put("location", location.toJson());
            return json;
        }

        /**
         * On a JSONException this returns the empty object, "{}", because json is only reassigned
         * when toJson succeeds.
         */
        @Override
        public String toString()
        {
            JSONObject json = new JSONObject();
            try
            {
                json = toJson();
            }
            catch(JSONException e)
            {
            }
            return json.toString();
        }
    }

    /**
     * Crash event that adds a variant, a confidence and a mock flag; toJson adds confidence and
     * isMock but not the variant.
     */
    public static class CrashEvent extends DriverEvent
    {
        private int variant;
        private float confidence;
        private boolean mock;

        public int getVariant() {
            return variant;
        }

        public void setVariant(int variant) {
            this.variant = variant;
        }

        public float getConfidence() {
            return confidence;
        }

        public void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        public void setMock(boolean mock) {
            this.mock = mock;
        }

        /**
         * The no-arg constructor leaves variant at 0.
         */
        public CrashEvent()
        {
            setEventType(EventType.CRASH);
            mock = false;
        }

        public CrashEvent(int variant)
        {
            setEventType(EventType.CRASH);
            this.variant = variant;
            mock = false;
        }

        @Override
        public JSONObject toJson() throws JSONException
        {
            JSONObject json = super.toJson();
            json.put("confidence", confidence);
            json.put("isMock", mock);
            return json;
        }
    }

    public static class TripStartEvent extends DriverEvent
    {
        public TripStartEvent()
        {
            setEventType(EventType.TRIP_START);
        }
    }

    public static class TripEndEvent extends DriverEvent
    {
        public TripEndEvent()
        {
            setEventType(EventType.TRIP_END);
        }
    }

    /**
     * Trip-end event that also carries an end time and end location, with a duration derived from
     * them.
     */
    public static class TripEndedEvent extends DriverEvent
    {
        private long endTime;
        private Location endLocation;

        private long duration = -1;

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setEndLocation(Location endLocation) {
            this.endLocation = endLocation;
        }

        /**
         * Duration is computed once from endTime minus the start timestamp and cached, e.g. 61000
         * - 1000 = 60000 ms; a later setEndTime does not change the cached value.
         */
        public long getDuration()
        {
            if(duration == -1) {
                duration = endTime - getTimestamp();
            }
            return duration;
        }

        @Override
        public JSONObject toJson() throws JSONException
        {
            JSONObject json = super.toJson();
            // endTime is written in milliseconds as stored, unlike the timestamp that super.toJson
            // converts to seconds; endLocation must be non-null.
            json.put("endTime", endTime);
            json.put("endLocation", endLocation.toJson());
            return json;
        }
    }

    /**
     * Sorts events by ascending timestamp; Long.compare avoids the overflow that subtracting two
     * longs could cause.
     */
    public static final Comparator<DriverEvent> TIMESTAMP_ORDER = new Comparator<DriverEvent>() {
        public int compare(DriverEvent e1, DriverEvent e2) {
            return compareByTimestamp(e1, e2);
        }
        public int compareByTimestamp(DriverEvent e1, DriverEvent e2) {
            return Long.compare(e1.getTimestamp(),e2.getTimestamp());
        }
    };

}
