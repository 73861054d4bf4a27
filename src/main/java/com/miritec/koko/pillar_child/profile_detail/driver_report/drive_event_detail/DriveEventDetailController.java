/*
 * Rebuilds the drive-event detail screen from a saved Bundle and hosts its view. The constructor
 * reads the keys that DriveEventDetailScreen.toController writes. initialize creates a
 * DriveEventDetailScreen to obtain the router, and onCreateView inflates the layout and hands that
 * router to the view as its presenter. onDestroy releases the presenter held by the root
 * subcomponent.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.model_store.driver_report_store.EventReportEntity.DriveEventType;
import com.miritec.model_store.places.CompoundCircleId;

public class DriveEventDetailController extends KokoBaseController {
    private String activeCircleId;
    private String premiumSku;
    private CompoundCircleId selectedMemberId;
    private DriveEventType eventType;
    private static String logTag = "d";
    private long startTime, endTime;
    private DriveEventDetailInteractor2 router;

    public DriveEventDetailController(Bundle bundle) {
        super(bundle);
        activeCircleId = bundle.getString("active_circle_id", null);
        premiumSku = bundle.getString("premium_sku", "");
        // The member id is rebuilt with the active circle as its circle, because the bundle stores
        // only the member value.
        selectedMemberId = new CompoundCircleId(bundle.getString("selected_member_id", null), activeCircleId);
        // getLong yields 0 when a key is absent, so a bundle without times gives a 0 to 0 window.
        startTime = bundle.getLong("start_time");
        endTime = bundle.getLong("end_time");
        eventType = (DriveEventType) bundle.getSerializable("event_type");
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        DriveEventDetailScreen screen = new DriveEventDetailScreen(appComponent, activeCircleId, premiumSku, selectedMemberId, eventType, startTime, endTime);
        router = screen.getRouter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppComponent appComponent = (AppComponent) getActivity().getApplication();
        appComponent.getRootSubcomponent().releaseDriveEventDetailPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // This runs initialize before the router field is read below. The container's context must
        // be a BaseActivity, or the cast throws.
        initializeOnce((BaseActivity) container.getContext());
        DriveEventDetailView driverReportView = (DriveEventDetailView) inflater.inflate(R2.layout.weekly_drive_event_detail, container, false);
        driverReportView.setPresenter(router);
        setListView(driverReportView);
        return driverReportView;
    }
}
