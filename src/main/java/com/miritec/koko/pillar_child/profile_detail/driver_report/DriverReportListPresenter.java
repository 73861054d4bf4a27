/*
 * Builds the list screen for a driver report. The constructor creates a stats list builder from
 * the profile, date range and circle id, and that builder's header is both the only item in the
 * list queue and the source of the interactor queue. createAvatarHeader puts an avatar header
 * above the list and returns a stream of its clicks. showDriveEvent asks the parent presenter
 * passed to the constructor to render a detail screen for one kind of drive event; that same
 * presenter is also the base-class parent.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import android.app.Application;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderBuilder;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailScreen;
import com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListBuilder;
import com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListPresenter;
import com.miritec.kokocore.mvp.BaseRouter;
import com.miritec.model_store.driver_report_store.EventReportEntity;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.LinkedList;
import java.util.Queue;

public class DriverReportListPresenter extends BaseListScreenPresenter {
    private final AppComponent application;
    private CompoundCircleId compoundCircleId;
    private static String TAG = "k";
    /**
     * Created on the first createItemQueue call and returned unchanged afterwards, so every later
     * call gets the same queue object.
     */
    private LinkedList<ListItemPresenter> items;
    private StatsListBuilder statsListPresenter;
    /**
     * Holds only the router from the latest addChild call; each call replaces the previous one
     * instead of collecting them.
     */
    private BaseRouter parentPresenter;
    private DriverReportPresenter2 reportPresenter;

    public void addChild(BaseRouter presenter) {
        parentPresenter = presenter;
    }

    public DriverReportListPresenter(Application application,
                                     DriverReportPresenter2 parentPresenter,
                                     ProfileRecord profile,
                                     String startDate,
                                     String endDate,
                                     CompoundCircleId id) {
        super(parentPresenter);
        // Casts the Application to AppComponent, so the app's Application class must implement
        // that interface or this throws ClassCastException.
        this.application = (AppComponent) application;
        reportPresenter = parentPresenter;
        compoundCircleId = id;
        // Built once here; its header feeds both createItemQueue and createInteractorQueue.
        this.statsListPresenter = new StatsListBuilder(this.application, profile, startDate, endDate, id);
    }

    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        // Lazy build: the header is added only on the first call, so repeated calls never add it
        // twice.
        if (items == null) {
            items = new LinkedList<>();
              items.add(this.statsListPresenter.getHeader());
        }
        return items;
    }

    @Override
    public Queue<StatsListPresenter> createInteractorQueue() {
        // Calls getHeader() again on each call and returns that header's queue of stats
        // presenters.
        return statsListPresenter.getHeader().getQueue();
    }

    public Observable<Integer> createAvatarHeader() {
        // The subject goes to the header builder so the view can push click values into it;
        // callers get it only through hide(), so they cannot call onNext themselves.
        PublishSubject<Integer> clicks = PublishSubject.create();
        AvatarHeaderBuilder headerBuilder = new AvatarHeaderBuilder(application, clicks);
        // The load starts before the header view is created; if the member arrives while no view
        // is attached, the presenter's showHeader draws nothing.
        headerBuilder.loadMember(compoundCircleId, 1);
        addChild(headerBuilder.getRouter());
        // The list presenter's view must be a BaseListView2, because its view context is used to
        // build the header view, which is then added as a child of the list presenter.
        getListPresenter().addChild(headerBuilder.createView(((BaseListView2) getListPresenter().getView()).getViewContext()));
        return clicks.hide();
    }

    public void showDriveEvent(String startDate,
                               String endDate,
                               CompoundCircleId compoundCircleId,
                               EventReportEntity.DriveEventType driveEventType,
                               long numHardBrakes,
                               long numSpeeding) {

        DriveEventDetailScreen driveEventDetailScreen = new DriveEventDetailScreen(
                                                        this.application,
                                                        startDate,
                                                        endDate,
                                                        compoundCircleId,
                                                        driveEventType,
                                                        numHardBrakes,
                                                        numSpeeding);
        // The detail screen is turned into a controller and handed to the parent presenter's
        // renderState, not added to this list.
        reportPresenter.renderState(driveEventDetailScreen.toController());
    }
}
