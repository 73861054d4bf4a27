package com.miritec.koko.di;

import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListInjector;

/**
 * Fills an EventfulDriveListInjector for one circle, member, event type and time range.
 */
public interface EventfulDriveListComponent {
    void inject(EventfulDriveListInjector injector);
}
