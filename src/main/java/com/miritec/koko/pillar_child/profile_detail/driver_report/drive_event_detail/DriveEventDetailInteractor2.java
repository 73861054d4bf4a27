/*
 * Routes two screen actions to the attached view. showStats hands a summary model to the view to
 * bind. goBack triggers back navigation on the activity that hosts the view. Both methods return
 * without acting unless the current view is a DriveEventDetailView, so a call made when no such
 * view is attached is dropped.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.model.EventDetailsSummaryViewModel;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.conductor.BaseActivity;

import io.reactivex.Observable;

public class DriveEventDetailInteractor2 extends BaseListPresenter2 {

    private static String TAG = "i";
    private Observable<ActivityEvent> activityEvents;

    public DriveEventDetailInteractor2(Observable<ActivityEvent> activityEvents){
        this.activityEvents = activityEvents;
    }

    public void showStats(EventDetailsSummaryViewModel stats){
        if(!(getView() instanceof DriveEventDetailView)) {
            return;
        }
        ((DriveEventDetailView) getView()).bindStats(stats);
    }

    public void goBack() {
        if(!(getView() instanceof DriveEventDetailView)) {
            return;
        }
        ((BaseActivity) ViewUtils.getActivity(((BaseListView2) getView()).getViewContext())).onBackPressed();
    }
}
