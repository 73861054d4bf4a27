/*
 * Callback for a click that receives the EventfulDriveListInjector involved.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

public interface EventfulDriveListener {
    void onClick(EventfulDriveListInjector driveListInjector);
}
