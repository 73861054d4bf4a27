/*
 * Builds the list screen for drive event details. The constructor creates the eventful drive list
 * through its injector, scoped to the circle ids, member id, event type and time window it is
 * given. The drive list adapter becomes the single item of the screen's list, supplied through
 * createItemQueue, and that adapter's own queue is supplied through createInteractorQueue. After
 * the list view is attached, showAvatarHeader adds a member avatar header as a child and returns
 * the stream of integers that the header emits.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import android.app.Application;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderBuilder;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListInjector;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListPresenter;
import com.miritec.model_store.driver_report_store.EventReportEntity;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.LinkedList;
import java.util.Queue;

public class DriveEventDetailPresenter2 extends BaseListScreenPresenter {

    private final AppComponent app;
    private CompoundCircleId circleId;
    private static String TAG = "j";
    private EventfulDriveListInjector driveList;
    private DriveEventDetailInteractor2 router;
    private LinkedList<ListItemPresenter> items;

    public void setRouter(DriveEventDetailInteractor2 router) {
        this.router = router;
    }

    public DriveEventDetailPresenter2(Application application,
                                      DriveEventDetailInteractor2 interactor,
                                      String rootCircleId,
                                      String activeCircleId,
                                      EventReportEntity.DriveEventType eventType,
                                      CompoundCircleId membersHeader,
                                      long startTimeInSecond,
                                      long endTimeInSecond) {
        super(interactor);
        // Casts the Application to AppComponent, so construction throws ClassCastException if the
        // application does not implement it.
        this.app = ((AppComponent) application);
        driveList = new EventfulDriveListInjector(this.app,
                rootCircleId,
                activeCircleId,
                membersHeader,
                eventType,
                startTimeInSecond,
                endTimeInSecond);
        // membersHeader is kept because showAvatarHeader uses it to choose the member whose avatar
        // it loads.
        circleId = membersHeader;
    }

    @Override
    protected Queue<? extends ListItemPresenter> createItemQueue() {
        // The queue is built on the first call and then cached, so later calls return the same
        // queue and do not add the drive list adapter again.
        if (items == null) {
            items = new LinkedList<>();
            items.add(driveList.getPresenter());
        }
        return items;
    }

    @Override
    public Queue<EventfulDriveListPresenter> createInteractorQueue() {
        // Delegates to the drive list adapter's queue. getPresenter returns the field that
        // injection filled during this class's constructor.
        return driveList.getPresenter().getDriveQueue();
    }

    public Observable<Integer> showAvatarHeader(int resId) {
        // The subject is handed to the header builder, which publishes into it. Callers get it
        // through hide(), so they cannot emit values into it.
        PublishSubject<Integer> header = PublishSubject.create();
        AvatarHeaderBuilder avatarHeaderBuilder = new AvatarHeaderBuilder(app, header);
        avatarHeaderBuilder.loadMember(circleId, resId);
        addChild(avatarHeaderBuilder.getRouter());
        // The list presenter's view must already be attached and must be a BaseListView2, because
        // its context is used to create the header view.
        getListPresenter().addChild(avatarHeaderBuilder.createView(((BaseListView2) getListPresenter().getView()).getViewContext()));
        return header.hide();
    }

}
