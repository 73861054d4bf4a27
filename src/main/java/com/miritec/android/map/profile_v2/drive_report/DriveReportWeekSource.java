package com.miritec.android.map.profile_v2.drive_report;

import io.reactivex.y;

/**
 * Supplies the report data for the week reached by moving in the given direction.
 */
interface DriveReportWeekSource
{
    y<DriveReportData> loadWeek(DriveReportWeekSelectorDirection direction);
}
