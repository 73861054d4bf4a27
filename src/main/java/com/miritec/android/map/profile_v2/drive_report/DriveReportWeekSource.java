/*
 * Loads report data for the week picked by a selector direction.
 */
package com.miritec.android.map.profile_v2.drive_report;

import io.reactivex.Single;

interface DriveReportWeekSource
{
    Single<DriveReportData> loadWeek(DriveReportWeekSelectorDirection direction);
}
