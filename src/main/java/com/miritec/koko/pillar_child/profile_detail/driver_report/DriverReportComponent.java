/*
 * Dependency-injection component for the driver report. It injects DriverReportBuilder and hands
 * out objects for drive-event detail, the stats list and the eventful drive list, each built from
 * the module passed in.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import com.miritec.koko.di.EventfulDriveListComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailPresenter;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListModule;

public interface DriverReportComponent
{
    void inject(DriverReportBuilder builder);

    /**
     * Returns a DriveEventDetailPresenter directly rather than a component, built from the given
     * module.
     */
    DriveEventDetailPresenter newDriveEventDetailComponent(DriveEventDetailModule module);

    StatsListComponent newStatsListComponent(StatsListModule module);

    EventfulDriveListComponent eventfulDriveListComponent(EventfulDriveListModule module);
}
