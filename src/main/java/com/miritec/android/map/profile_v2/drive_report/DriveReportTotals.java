/*
 * Sums each of the four event counts across the daily entries of a DriveReportStats, leaving every
 * count at zero when the list is empty.
 */
package com.miritec.android.map.profile_v2.drive_report;

import com.miritec.android.core.models.gson.DriveReportStats;

public class DriveReportTotals {
    private int distractedCount;
    private int hardBrakingCount;
    private int rapidAccelerationCount;
    private int speedingCount;

    public int getDistractedCount() {
        return this.distractedCount;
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

    public DriveReportTotals(DriveReportStats stats) {
        for (DriveReportStats.DailyStats daily : stats.getDailyStatsList()) {
            // A day whose trips value is -1 adds nothing, so for days with trips 2, -1 and 0 and
            // speeding 1, 5 and 0, speedingCount ends at 1.
            if (daily.getTrips() == -1) {
                continue;
            }
            this.distractedCount += daily.getDistractedCount();
            this.hardBrakingCount += daily.getHardBrakingCount();
            this.rapidAccelerationCount += daily.getRapidAccelerationCount();
            this.speedingCount += daily.getSpeedingCount();
        }
    }
}
