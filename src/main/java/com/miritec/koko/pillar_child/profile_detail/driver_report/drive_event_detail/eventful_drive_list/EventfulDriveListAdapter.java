/*
 * Keeps the presenter queue supplied by EventfulDriveListModule and returns that same instance
 * from getDriveQueue. It passes the app component to ListItemPresenter with null as the second
 * argument.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

import java.util.Queue;

public class EventfulDriveListAdapter extends ListItemPresenter<EventfulDriveListPresenter> {
    private final String logTag = EventfulDriveListAdapter.class.getSimpleName();
    private Queue<EventfulDriveListPresenter> driveQueue;

    public EventfulDriveListAdapter(AppComponent appComponent,
                                    Queue<EventfulDriveListPresenter> driveQueue) {
        super(appComponent, null);
        this.driveQueue = driveQueue;
    }

    public Queue<EventfulDriveListPresenter> getDriveQueue() {
        return driveQueue;
    }
}
