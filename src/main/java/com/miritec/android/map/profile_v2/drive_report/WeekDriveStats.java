/*
 * Converts the week figures of a DriveReportStats into the unit system that UnitConverter reads
 * from the Context. It stores the distance, top speed, trip count, distance label and whether
 * metric is selected, all once at construction.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.content.Context;

import com.miritec.android.core.models.gson.DriveReportStats;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.utils360.models.UnitOfMeasure;

public class WeekDriveStats {
    private final int distance;
    private final String distanceUnit;
    private final boolean metric;
    private final int topSpeed;
    private final int totalTrips;

    public int getTotalTrips() {
        return this.totalTrips;
    }

    public int getTopSpeed() {
        return this.topSpeed;
    }

    public int getDistance() {
        return this.distance;
    }

    public String getDistanceUnit() {
        return this.distanceUnit;
    }

    public WeekDriveStats(Context context, DriveReportStats stats) {
        this.totalTrips = stats.getWeekStats().getTotalTrips();
        // The converted distance is cast to int, which drops the fraction, so 12.9 units becomes
        // 12.
        this.distance = (int) UnitConverter.distanceInUnits(context, stats.getWeekStats().getDistance().floatValue());
        this.topSpeed = UnitConverter.speedValue(context, stats.getWeekStats().getTopSpeed());
        this.distanceUnit = UnitConverter.totalDistanceLabel(context);
        this.metric = UnitConverter.getUnit(context) == UnitOfMeasure.METRIC;
    }
}
