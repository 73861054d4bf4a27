/*
 * Parent presenter for the driver report screen. It forwards week stats, the no-drives state, the
 * member item binding and back navigation to its view. Every method first checks that the current
 * view is a DriverReportView. If it is not, weekChangeObservable returns null and every other
 * method does nothing.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsItem;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.conductor.BaseActivity;

import io.reactivex.Observable;

public class DriverReportPresenter2 extends BaseListPresenter2 {

    private final String tag = DriverReportPresenter2.class.getSimpleName();
    private ProfileRecord profile;
    Observable<ActivityEvent> activityEvents;

    public DriverReportPresenter2(ProfileRecord profile,
                                 Observable<ActivityEvent> activityEvents) {

        this.profile = profile;
        this.activityEvents = activityEvents;
    }

    public Observable<Boolean> weekChangeObservable(){
        // Callers must handle null: it is returned whenever the current view is not a
        // DriverReportView, including when no view is attached.
        if(!(getView() instanceof DriverReportView)) return null;
        return ((DriverReportView) getView()).getWeekChangeObservable();

    }

    public void showDriverStats(String startDate, String endDate,
                                int numTrips, int numEvents,
                                int totalDistance){
        if(!(getView() instanceof DriverReportView)) return;

        ((DriverReportView) getView()).showWeek(startDate, endDate, numTrips, numEvents, totalDistance);
    }

    public void refreshView(){
        if(!(getView() instanceof DriverReportView)) return;
        ((DriverReportView) getView()).showNoDrives();
    }

    /**
     * Besides the DriverReportView check, the view must also be a BaseListView2 and its context
     * must resolve to a BaseActivity, or the casts below throw ClassCastException.
     */
    public void navigateBack(){
        if(!(getView() instanceof DriverReportView)) return;

        ((BaseActivity) ViewUtils.getActivity(((BaseListView2) getView()).getViewContext())).onBackPressed();
    }

    public void setListener(WeeklyEventStatsItem weeklyEventStatsItem) {
        if(!(getView() instanceof DriverReportView)) return;
        ((DriverReportView) getView()).setMemberEntityViewModel(weeklyEventStatsItem);

    }
}
