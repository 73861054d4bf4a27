/*
 * Holds the trip list returned when one user's drives are fetched for a time window and event
 * type. The outer class wraps a list of per-trip records, and each nested record carries one
 * trip's counts, speeds, times, score and identifiers. Every value comes in through a constructor
 * and is read back unchanged through getters; nothing is derived or recomputed here. The toString
 * methods exist only to produce readable text for logs and debugging.
 */
package com.miritec.model_store.base.localstore;

import java.util.List;

public class WeeklyDriveEventStatsResponse {
    /**
     * Builds its text through getTrips, so a null list prints as "null" and a non-empty list
     * prints each TripStats through that record's own toString.
     */
    @Override
    public String toString() {
        return "WeeklyDriveEventStatsResponse(trips=" + this.getTrips() + ")";
    }

    public List<TripStats> getTrips() {
        return this.trips;
    }

    /**
     * Set only by the constructor. The list may be null or empty, and no method here checks for
     * either case.
     */
    private List<TripStats> trips;

    /**
     * Keeps the caller's list reference rather than a copy, so any later change to that list shows
     * through getTrips.
     */
    public WeeklyDriveEventStatsResponse(List<TripStats> trips) {
        this.trips = trips;
    }

    /**
     * One trip's values, fixed when the record is built. Speeds, distance and duration are stored
     * exactly as received, with no conversion or derivation.
     */
    public static class TripStats {
        private final double averageSpeed;
        private final int crashCount;
        private final double distance;
        private final int distractedCount;
        private final int driveType;
        private final int duration;
        private final long endTime;
        private final int hardBrakingCount;
        private final int rapidAccelerationCount;
        private final int score;
        private final int speedingCount;
        private final long startTime;
        private final double topSpeed;
        private final String tripId;
        private final String userId;
        /**
         * Not final, unlike the fields above it, but this class offers no setter, so its value
         * still comes only from the constructor.
         */
        private int userMode;
        private int userTag;

        /**
         * Parameters run in the same order as the fields. Several neighbours share a type:
         * hardBrakingCount, rapidAccelerationCount, score and speedingCount are four ints in a
         * row. Swapping two of them compiles without error and silently stores each value in the
         * wrong field.
         */
        public TripStats(double averageSpeed,
                         int crashCount,
                         double distance,
                         int distractedCount,
                         int driveType,
                         int duration,
                         long endTime,
                         int hardBrakingCount,
                         int rapidAccelerationCount,
                         int score,
                         int speedingCount,
                         long startTime,
                         double topSpeed,
                         String tripId,
                         String userId,
                         int userMode,
                         int userTag) {
            this.averageSpeed = averageSpeed;
            this.crashCount = crashCount;
            this.distance = distance;
            this.distractedCount = distractedCount;
            this.driveType = driveType;
            // Stored as given. Nothing checks that it matches endTime minus startTime, or that
            // startTime comes before endTime.
            this.duration = duration;
            this.endTime = endTime;
            this.hardBrakingCount = hardBrakingCount;
            this.rapidAccelerationCount = rapidAccelerationCount;
            this.score = score;
            this.speedingCount = speedingCount;
            this.startTime = startTime;
            this.topSpeed = topSpeed;
            this.tripId = tripId;
            this.userId = userId;
            this.userMode = userMode;
            this.userTag = userTag;
        }

        /**
         * Lists all seventeen fields in declaration order through the getters. A new field must
         * also be added here for it to appear in log output.
         */
        @Override
        public String toString() {
            return "WeeklyDriveEventStatsResponse.TripStats(averageSpeed=" + this.getAverageSpeed()
                    + ", crashCount=" + this.getCrashCount()
                    + ", distance=" + this.getDistance()
                    + ", distractedCount=" + this.getDistractedCount()
                    + ", driveType=" + this.getDriveType()
                    + ", duration=" + this.getDuration()
                    + ", endTime=" + this.getEndTime()
                    + ", hardBrakingCount=" + this.getHardBrakingCount()
                    + ", rapidAccelerationCount=" + this.getRapidAccelerationCount()
                    + ", score=" + this.getScore()
                    + ", speedingCount=" + this.getSpeedingCount()
                    + ", startTime=" + this.getStartTime()
                    + ", topSpeed=" + this.getTopSpeed()
                    + ", tripId=" + this.getTripId()
                    + ", userId=" + this.getUserId()
                    + ", userMode=" + this.getUserMode()
                    + ", userTag=" + this.getUserTag() + ")";
        }

        public double getAverageSpeed() {
            return this.averageSpeed;
        }

        public int getCrashCount() {
            return this.crashCount;
        }

        public double getDistance() {
            return this.distance;
        }

        public int getDistractedCount() {
            return this.distractedCount;
        }

        public int getDriveType() {
            return this.driveType;
        }

        public int getDuration() {
            return this.duration;
        }

        public long getEndTime() {
            return this.endTime;
        }

        public int getHardBrakingCount() {
            return this.hardBrakingCount;
        }

        public int getRapidAccelerationCount() {
            return this.rapidAccelerationCount;
        }

        public int getScore() {
            return this.score;
        }

        public int getSpeedingCount() {
            return this.speedingCount;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public double getTopSpeed() {
            return this.topSpeed;
        }

        public String getTripId() {
            return this.tripId;
        }

        public String getUserId() {
            return this.userId;
        }

        public int getUserMode() {
            return this.userMode;
        }

        public int getUserTag() {
            return this.userTag;
        }
    }
}
