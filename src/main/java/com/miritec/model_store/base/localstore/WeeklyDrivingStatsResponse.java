/*
 * Carries weekly driving totals in three parts: per-day rows, the user the report belongs to, and
 * one row of totals for the week. All three weekly stats requests in the API interface return this
 * same type: one for a single member, one for a whole circle, and one for a user by week number.
 * Nothing is computed here. The week totals are not derived from the daily rows, and every
 * constructor stores whatever it receives.
 */
package com.miritec.model_store.base.localstore;

import java.util.List;

public class WeeklyDrivingStatsResponse {
    /**
     * Not final, unlike user and week, but set only by the constructor. It holds the daily rows in
     * the order received, and neither their count nor their order is checked.
     */
    private List<DailyStats> daily;
    private final User user;
    private final WeeklyStats week;

    /**
     * Prints the three parts through their own toString methods; any part that is null prints as
     * "null".
     */
    @Override
    public String toString() {
        return "WeeklyDrivingStatsResponse(daily=" + this.getDaily() + ", user=" + this.getUser() + ", week=" + this.getWeek() + ")";
    }

    public List<DailyStats> getDaily() {
        return this.daily;
    }

    public User getUser() {
        return this.user;
    }

    public WeeklyStats getWeek() {
        return this.week;
    }

    /**
     * Stores all three references directly, without copying them and without null checks.
     */
    public WeeklyDrivingStatsResponse(List<DailyStats> daily, User user, WeeklyStats week) {
        this.daily = daily;
        this.user = user;
        this.week = week;
    }

    /**
     * Totals for the week. distance and topSpeed are boxed Double values and can be null, while
     * the six int fields cannot. Unboxing a null Double into a double variable throws
     * NullPointerException.
     */
    public static class WeeklyStats {
        private final Double distance;
        private final int distractedCount;
        private final int duration;
        private final int hardBrakingCount;
        private final int rapidAccelerationCount;
        private final int speedingCount;
        private final Double topSpeed;
        private final int totalTrips;

        /**
         * Parameters follow field order. distractedCount, duration, hardBrakingCount,
         * rapidAccelerationCount and speedingCount are five adjacent ints, so mixing two of them
         * up still compiles.
         */
        public WeeklyStats(
                Double distance,
                int distractedCount,
                int duration,
                int hardBrakingCount,
                int rapidAccelerationCount,
                int speedingCount,
                Double topSpeed,
                int totalTrips) {
            this.distance = distance;
            this.distractedCount = distractedCount;
            this.duration = duration;
            this.hardBrakingCount = hardBrakingCount;
            this.rapidAccelerationCount = rapidAccelerationCount;
            this.speedingCount = speedingCount;
            this.topSpeed = topSpeed;
            this.totalTrips = totalTrips;
        }

        @Override
        public String toString() {
            return "WeeklyDrivingStatsResponse.WeeklyStats(distance=" + this.getDistance()
                    + ", distractedCount=" + this.getDistractedCount()
                    + ", duration=" + this.getDuration()
                    + ", hardBrakingCount=" + this.getHardBrakingCount()
                    + ", rapidAccelerationCount=" + this.getRapidAccelerationCount()
                    + ", speedingCount=" + this.getSpeedingCount()
                    + ", topSpeed=" + this.getTopSpeed()
                    + ", totalTrips=" + this.getTotalTrips() + ")";
        }

        /**
         * May return null. A caller that writes double d = getDistance() throws
         * NullPointerException in that case.
         */
        public Double getDistance() {
            return this.distance;
        }

        public int getDistractedCount() {
            return this.distractedCount;
        }

        public int getDuration() {
            return this.duration;
        }

        public int getHardBrakingCount() {
            return this.hardBrakingCount;
        }

        public int getRapidAccelerationCount() {
            return this.rapidAccelerationCount;
        }

        public int getSpeedingCount() {
            return this.speedingCount;
        }

        public Double getTopSpeed() {
            return this.topSpeed;
        }

        public int getTotalTrips() {
            return this.totalTrips;
        }
    }

    /**
     * Holds only the user's id. There is no getter, so outside this class the id appears only in
     * the toString text.
     */
    public static class User {
        private final String user_id;

        @Override
        public String toString() {
            return "WeeklyDrivingStatsResponse.User(user_id=" + this.user_id + ")";
        }

        public User(String user_id) {
            this.user_id = user_id;
        }
    }

    /**
     * One day's totals. date is kept as the raw string, with no parsing or format check, and
     * distance is a boxed Double that may be null.
     */
    public static class DailyStats {
        private final String date;
        private final Double distance;
        private final int distractedCount;
        private final int duration;
        private final int hardBrakingCount;
        private final int rapidAccelerationCount;
        private final int speedingCount;
        private final int trips;

        /**
         * Takes date and distance first, followed by six ints in a row, from distractedCount
         * through trips. Their order must match the field order exactly, because the compiler
         * cannot catch a swap among them.
         */
        public DailyStats(String date, Double distance, int distractedCount, int duration, int hardBrakingCount, int rapidAccelerationCount, int speedingCount, int trips) {
            this.date = date;
            this.distance = distance;
            this.distractedCount = distractedCount;
            this.duration = duration;
            this.hardBrakingCount = hardBrakingCount;
            this.rapidAccelerationCount = rapidAccelerationCount;
            this.speedingCount = speedingCount;
            this.trips = trips;
        }

        /**
         * Overrides Object.toString even without the annotation. That holds only while the name
         * and the empty parameter list stay exactly as they are.
         */
        public String toString() {
            return "WeeklyDrivingStatsResponse.DailyStats(date=" + this.getDate() + ", distance=" + this.getDistance() + ", distractedCount=" + this.getDistractedCount() + ", duration=" + this.getDuration() + ", hardBrakingCount=" + this.getHardBrakingCount() + ", rapidAccelerationCount=" + this.getRapidAccelerationCount() + ", speedingCount=" + this.getSpeedingCount() + ", trips=" + this.getTrips() + ")";
        }

        public String getDate() {
            return this.date;
        }

        public Double getDistance() {
            return this.distance;
        }

        public int getDistractedCount() {
            return this.distractedCount;
        }

        public int getDuration() {
            return this.duration;
        }

        public int getHardBrakingCount() {
            return this.hardBrakingCount;
        }

        public int getRapidAccelerationCount() {
            return this.rapidAccelerationCount;
        }

        public int getSpeedingCount() {
            return this.speedingCount;
        }

        public int getTrips() {
            return this.trips;
        }
    }
}
