/*
 * Read-only value tree for one drive's details: a Trip with summary speeds, counts and score, its
 * SDK info, its events and its waypoints, with each event carrying its own Location. Lombok
 * generates the getters, toString and the constructors. Every class here takes all its fields
 * through its constructor, and none has setters.
 */
package com.miritec.model_store.base.localstore;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@ToString
@Getter
@AllArgsConstructor
public class DriveDetailsResponse {

    /**
     * Accuracy and coordinates are Double wrappers, so any of them may be null.
     */
    @ToString
    @Getter
    @RequiredArgsConstructor
    public static class Location {
        private final Double accuracy;
        private final Double lat;
        private final Double lon;

    }

    /**
     * One event within a trip: speeds and distance may be null, while eventTime is a primitive
     * long and always holds a value.
     */
    @ToString
    @Getter
    @RequiredArgsConstructor
    public static class DriveEvent {
        private final Double averageSpeed;
        private final Double distance;

        private final String eventId;
        private final long eventTime;
        private final String eventType;

        private final Double speed;
        private final Double topSpeed;
        private final String tripId;
        private final String userId;

        private final Location location;
    }

    @ToString
    @Getter
    @RequiredArgsConstructor
    public static class SdkInfo {
        private final String sdkVendor;
        private final String sdkVersion;
    }

    /**
     * Counts, score, duration and times are primitives and cannot be null, while averageSpeed,
     * distance and topSpeed are Double and can.
     */
    @ToString
    @Getter
    @AllArgsConstructor
    public static class Trip {

        private final Double averageSpeed;
        private final int crashCount;

        private final Double distance;

        private final int distractedCount;

        private final int driveType;

        private final int duration;

        private final long endTime;

        private final int hardBrakingCount;
        private final int rapidAccelerationCount;

        private final int score;

        private final int speedingCount;

        private final long startTime;

        private final Double topSpeed;

        private final String tripId;

        private final String userId;
        private final int userMode;

        private final int userTag;

        /**
         * Not final, yet still set through the all-arguments constructor and exposed only through
         * a getter; the same holds for events and waypoints.
         */
        private SdkInfo sdk;

        private List<DriveEvent> events;
        List<Location> waypoints;
    }

    private Trip trip;

}
