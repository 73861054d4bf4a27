/*
 * Holds the eventful drive list adapter for one screen. The constructor asks the app's root
 * subcomponent for a drive list component built from the circle ids, member id, event type and
 * time window. It then injects this object, which fills the presenter field. getPresenter returns
 * whatever injection placed there.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

import com.miritec.koko.di.AppComponent;
import com.miritec.model_store.driver_report_store.EventReportEntity;
import com.miritec.model_store.places.CompoundCircleId;

public class EventfulDriveListInjector {
    private final String TAG = EventfulDriveListInjector.class.getSimpleName();
    /**
     * Assigned by EventfulDriveListMembersInjector during the inject call in the constructor.
     */
    public EventfulDriveListAdapter presenter;

    public EventfulDriveListInjector(AppComponent app,
                                     String rootCircleId,
                                     String activeCircleId,
                                     CompoundCircleId membersHeader,
                                     EventReportEntity.DriveEventType eventType,
                                     long startTimeInSecond,
                                     long endTimeInSecond){
        app.getRootSubcomponent()
                .eventfulDriveListComponent(rootCircleId,
                        activeCircleId,
                        membersHeader,
                        eventType,
                        startTimeInSecond,
                        endTimeInSecond)
                .inject(this);
    }

    public EventfulDriveListAdapter getPresenter(){
        return presenter;
    }

}
