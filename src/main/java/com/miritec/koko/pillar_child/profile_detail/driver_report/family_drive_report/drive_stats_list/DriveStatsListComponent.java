/*
 * Dagger component contract that fills a DriveStatsListInjector's injected fields.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

public interface DriveStatsListComponent {
    void injectMembers(DriveStatsListInjector driveStatsListInjector);
}
