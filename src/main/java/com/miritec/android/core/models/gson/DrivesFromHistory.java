/*
 * Gson model for drive history responses, holding either a single trip or a list of trips, where
 * each Drive carries its score, event counters, times, SDK and events. Drive and its nested Event
 * also implement Parcelable so they can travel in Android Parcels; each writes its fields in a
 * fixed order that its Parcel constructor reads back in exactly the same order. Drive adds helpers
 * that turn stored second timestamps into milliseconds, scale the top speed and pick a user mode
 * with fallbacks.
 */
package com.miritec.android.core.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.miritec.android.driver_behavior.DriverBehavior;

import java.util.Date;
import java.util.List;

public class DrivesFromHistory {

    /**
     * Filled from the JSON key trip, while drives comes from trips; either stays null when the
     * response lacks that key.
     */
    @SerializedName("trip") public Drive drive;
    @SerializedName("trips") public List<Drive> drives;

    public static class Drive implements Parcelable {

        public static final int GOOD_DRIVE_SCORE_MAX = 95;

        public static final int OKAY_DRIVE_SCORE_MAX = 54;

        public static final int RISKY_DRIVE_SCORE_MAX = 28;

        @SerializedName("userMode") public DriverBehavior.UserMode userMode;

        @SerializedName("userTag") public DriverBehavior.UserMode  userTag;

        @SerializedName("topSpeed") public double topSpeed;

        @SerializedName("averageSpeed") public double averageSpeed;

        @SerializedName("speedingCount") public int speedingCount;

        @SerializedName("hardBrakingCount") public int hardBrakingCount;

        @SerializedName("rapidAccelerationCount") public int rapidAccelerationCount;

        @SerializedName("distractedCount") public int distractedCount;

        @SerializedName("crashCount") public int crashCount;

        @SerializedName("distance") public double distance;

        @SerializedName("startTime") public long startTime;

        @SerializedName("endTime") public long endTime;

        @SerializedName("score") public int score;

        @SerializedName("duration") public long duration;

        @SerializedName("driveType") public DriverBehavior.TripType tripType;

        @SerializedName("tripId") public String tripId;

        @SerializedName("sdk") public DriverBehavior.Sdk sdk;

        @SerializedName("events") public List<Event> events;

        @SerializedName("waypoints") public List<DriverBehavior.Location> waypoints;

        public Drive() {};

        /**
         * Reads fields in the same order writeToParcel writes them; adding, removing or reordering
         * a field on one side without the other shifts every later read and corrupts the result.
         * waypoints is not part of the parcel, so it is null after unparcelling.
         */
        protected Drive(Parcel in) {
            tripId = in.readString();
            topSpeed = in.readDouble();
            averageSpeed = in.readDouble();
            speedingCount = in.readInt();
            hardBrakingCount = in.readInt();
            rapidAccelerationCount = in.readInt();
            distractedCount = in.readInt();
            crashCount = in.readInt();
            distance = in.readDouble();
            startTime = in.readLong();
            endTime = in.readLong();
            score = in.readInt();
            duration = in.readLong();
            events = in.createTypedArrayList(Event.CREATOR);
            // Enums arrive as ordinals and are looked up in values(), so reordering the enum
            // constants changes what existing parcels decode to, and an ordinal outside the array
            // throws ArrayIndexOutOfBoundsException.
            tripType = DriverBehavior.TripType.values()[in.readInt()];
            userMode = DriverBehavior.UserMode.values()[in.readInt()];
            userTag = DriverBehavior.UserMode.values()[in.readInt()];
            sdk = in.readParcelable(DriverBehavior.Sdk.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tripId);
            dest.writeDouble(topSpeed);
            dest.writeDouble(averageSpeed);
            dest.writeInt(speedingCount);
            dest.writeInt(hardBrakingCount);
            dest.writeInt(rapidAccelerationCount);
            dest.writeInt(distractedCount);
            dest.writeInt(crashCount);
            dest.writeDouble(distance);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeInt(score);
            dest.writeLong(duration);
            dest.writeTypedList(events);
            // Null enums are written as DRIVE or DRIVER so the reader always gets a valid ordinal;
            // a null tripType therefore comes back as DRIVE, not null.
            dest.writeInt((tripType != null ? tripType : DriverBehavior.TripType.DRIVE).ordinal());
            dest.writeInt((userMode != null ? userMode : DriverBehavior.UserMode.DRIVER).ordinal());
            dest.writeInt((userTag != null ? userTag : DriverBehavior.UserMode.DRIVER).ordinal());
            dest.writeParcelable(sdk, flags);
        }

        public static class Event implements Parcelable {

            @SerializedName("tripId") public String tripId;

            @SerializedName("userId") public String userId;

            @SerializedName("eventId") public String eventId;

            @SerializedName("eventTime") public long eventTime;

            @SerializedName("speed") public double speed;

            @SerializedName("averageSpeed") public double averageSpeed;

            @SerializedName("topSpeed") public double topSpeed;

            @SerializedName("location") public DriverBehavior.Location location;

            @SerializedName("distance") public double distance;

            @SerializedName("eventType") public DriverBehavior.EventType eventType;

            /**
             * Only these eight fields travel through the parcel; location and eventType are left
             * null in an unparcelled Event.
             */
            protected Event(Parcel in) {
                tripId = in.readString();
                userId = in.readString();
                eventId = in.readString();
                eventTime = in.readLong();
                speed = in.readDouble();
                averageSpeed = in.readDouble();
                topSpeed = in.readDouble();
                distance = in.readDouble();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(tripId);
                dest.writeString(userId);
                dest.writeString(eventId);
                dest.writeLong(eventTime);
                dest.writeDouble(speed);
                dest.writeDouble(averageSpeed);
                dest.writeDouble(topSpeed);
                dest.writeDouble(distance);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Required by the Parcelable contract; Drive's constructor passes it to
             * createTypedArrayList to rebuild the events list.
             */
            public static final Creator<Event> CREATOR = new Creator<Event>() {
                @Override
                public Event createFromParcel(Parcel in) {
                    return new Event(in);
                }

                @Override
                public Event[] newArray(int size) {
                    return new Event[size];
                }
            };
        }

        public static final Creator<Drive> CREATOR = new Creator<Drive>() {
            @Override
            public Drive createFromParcel(Parcel in) {
                return new Drive(in);
            }

            @Override
            public Drive[] newArray(int size) {
                return new Drive[size];
            }
        };

        /**
         * startTime holds seconds, since the result goes to Date, which takes milliseconds; for
         * example 1500000000 becomes 1500000000000.
         */
        public long getStartTime() {
            return startTime * 1000L;
        }

        public long getEndTime() {
            return endTime * 1000L;
        }

        /**
         * True only when sdk is present and its isArity() returns true; a missing sdk gives false
         * rather than an exception.
         */
        public boolean isArity() {
            return sdk != null && sdk.isArity();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Start and end go through the millisecond getters before being shown as Dates, while
         * duration and distance are printed as stored.
         */
        @Override
        public String toString() {
            return "start " + new Date(getStartTime())
                    + " end " + new Date(getEndTime())
                    + " duration " + duration
                    + " distance " + distance;
        }

        /**
         * Multiplies the stored top speed by a fixed factor; for example 10.0 gives about 22.37.
         */
        public double getTopSpeedMph() {
            return topSpeed * 2.2369418519393043;
        }

        /**
         * Prefers userTag, falls back to userMode, and returns DRIVER when both are null, so
         * callers never receive null; for example a null userTag with userMode set returns
         * userMode.
         */
        public DriverBehavior.UserMode getUserTag() {
            if (userTag != null) {
                return userTag;
            } else if (userMode != null) {
                return userMode;
            } else {
                return DriverBehavior.UserMode.DRIVER;
            }
        }
    }
}
