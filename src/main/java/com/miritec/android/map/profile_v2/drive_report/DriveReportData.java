/*
 * Builds the data behind one drive report from a DriveReportStats response: summed event counts,
 * converted week figures, one chart entry per DriveEventType, and the date span of the daily
 * entries. A second constructor makes a label-only instance, so a list can hold either a text
 * label or a full report, told apart by getLabel() being null.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.content.Context;

import com.miritec.android.core.models.gson.DriveReportStats;
import com.miritec.android.map.profile_v2.DriveEventType;
import com.miritec.android.shared.utils.L360Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DriveReportData {
    private List<DriveEventChartData> eventStats;
    private Date startDate;
    private Date endDate;
    private String label;
    private DriveReportTotals summary;
    private WeekDriveStats weekStats;

    public String getLabel() {
        return this.label;
    }

    public WeekDriveStats getWeekStats() {
        return this.weekStats;
    }

    public DriveReportTotals getSummary() {
        return this.summary;
    }

    public List<DriveEventChartData> getEventStats() {
        return this.eventStats;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public DriveReportData(Context context, DriveReportStats stats) {
        this.summary = new DriveReportTotals(stats);
        this.weekStats = new WeekDriveStats(context, stats);
        // Sized to the enum so that each DriveEventType gets exactly one entry, added in
        // declaration order.
        this.eventStats = new ArrayList<>(DriveEventType.values().length);

        for (DriveEventType type : DriveEventType.values()) {
            this.eventStats.add(new DriveEventChartData(stats, type));
        }

        // Start and end come from the first and last list positions, not from comparing dates.
        // Each date is an eight-digit year-month-day string parsed with Locale.US. An empty list
        // or a parse failure leaves any date not yet parsed null.
        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        ArrayList<DriveReportStats.DailyStats> dailyStatsList = stats.getDailyStatsList();
        if (!dailyStatsList.isEmpty()) {
            try {
                this.startDate = format.parse(dailyStatsList.get(0).getDate());
                this.endDate = format.parse(dailyStatsList.get(dailyStatsList.size() - 1).getDate());
            } catch (ParseException e) {
                L360Log.logError("DriverReportData", "failed to parse startDate from platform", e);
            }
        }
        this.label = null;
    }

    /**
     * Label-only instance: summary, week stats, event stats and both dates stay null.
     */
    public DriveReportData(String label) {
        this.label = label;
    }
}
