/*
 * Contract for the drive-event detail presenter: it receives the screen it serves and supplies the
 * listener used by the eventful drive list module.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListener;

public interface DriveEventDetailPresenter {

    void setScreen(DriveEventDetailScreen screen);

    EventfulDriveListener getEventfulDriveListener(EventfulDriveListModule eventfulDriveListModule);

}
