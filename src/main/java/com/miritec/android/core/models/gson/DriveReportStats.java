/*
 * Gson model for a drive report, holding a list of per-day stats, one week summary and the user's
 * id, read from the JSON keys daily, week and user. Lombok's @Data generates the accessors,
 * equals, hashCode and toString for the outer class and each nested class.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class DriveReportStats {

    /**
     * Four-digit year, then two-digit month and day, with no separators.
     */
    public static final String DATE_FORMAT = "yyyyMMdd";

    @SerializedName("daily")
    private ArrayList<DailyStats> dailyStatsList;

    @SerializedName("week")
    private WeekStats weekStats;

    @SerializedName("user")
    private UserInfo userInfo;

    @Data
    public static class DailyStats {

        public static final int TRIPS_DATA_UNAVAILABLE = -1;

        private String date;
        /**
         * Boxed, so it stays null when the JSON omits it, while the int counters below default to
         * 0.
         */
        private Double distance;
        private int trips;
        private int duration;
        private int distractedCount;
        private int hardBrakingCount;
        private int rapidAccelerationCount;
        private int speedingCount;
    }

    @Data
    public static class WeekStats {

        private Double distance;
        private Double topSpeed;
        private int excessSpeedTrips;
        private int totalTrips;
    }

    @Data
    public static class UserInfo {

        private String userId;
    }
}
