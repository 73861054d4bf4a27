/*
 * Turns a week of daily stats into one chart series for a single event type: one value per day, in
 * list order, plus a flag for whether any day had events. Days whose trips value is -1 get a fixed
 * placeholder instead of a count.
 */
package com.miritec.android.map.profile_v2.drive_report;

import com.miritec.android.core.models.gson.DriveReportStats;
import com.miritec.android.map.profile_v2.DriveEventType;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Equality and hash use only the type, so two series for the same type compare equal whatever
 * their daily values.
 */
@Getter
@EqualsAndHashCode(of = "type")
public class DriveEventChartData
{
    private final DriveEventType type;

    private final List<Float> dailyValues;

    private final boolean hasEvents;

    public DriveEventChartData(DriveReportStats weeklyStats, DriveEventType type)
    {
        this.type = type;
        this.dailyValues = new ArrayList();


        int totalDailyCount = 0;
        int dailyCount = 0;
        for ( DriveReportStats.DailyStats dailyStats : weeklyStats.getDailyStatsList())
        {
            // A trips value of -1 stores 0.67 and adds nothing to the total.
            if (dailyStats.getTrips() == -1)
            {
                this.dailyValues.add(Float.valueOf(0.67F));
            }
            else
            {
                switch(this.type)
                {
                    case HARD_BRAKING:
                        dailyCount = dailyStats.getHardBrakingCount();
                        break;
                    case SPEEDING:
                        dailyCount = dailyStats.getSpeedingCount();
                        break;
                    case RAPID_ACCELERATION:
                        dailyCount = dailyStats.getRapidAccelerationCount();
                        break;
                    case DISTRACTED:
                        dailyCount = dailyStats.getDistractedCount();
                        break;
                }
                // Counts are capped at 10 before being stored and summed; e.g. 14 hard-braking
                // events show as 10.
                dailyCount = Math.min(dailyCount, 10);
                totalDailyCount +=dailyCount;
                this.dailyValues.add(Float.valueOf(dailyCount));
            }
        }
        // Placeholder days never set this; only a positive capped count does.
        this.hasEvents = (totalDailyCount > 0);
    }
}
