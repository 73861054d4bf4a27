/*
 * Carries the arguments of one drive-event detail screen and connects it to its presenter and
 * router. The constructor asks the root subcomponent to create the presenter for these arguments
 * and passes itself to setScreen. The package-private dataSource and router fields are filled by
 * DriveEventDetailScreen_MembersInjector. toController packs the same arguments into a Bundle for
 * DriveEventDetailController, which reads them back under the same keys.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.driver_report_store.EventReportEntity.DriveEventType;
import com.miritec.model_store.places.CompoundCircleId;

public class DriveEventDetailScreen {
    private final String tag = DriveEventDetailScreen.class.getSimpleName();

    private final String activeCircleId;
    private final String premiumSku;
    private final CompoundCircleId selectedMemberId;
    private final long startTime, endTime;
    private final DriveEventType eventType;

    DriveEventDetailPresenter2 dataSource;
    DriveEventDetailInteractor2 router;

    public DriveEventDetailScreen(AppComponent appComponent, String activeCircleId, String premiumSku, CompoundCircleId selectedMemberId, DriveEventType eventType, long startTime, long endTime) {
        this.activeCircleId = activeCircleId;
        this.premiumSku = premiumSku;
        this.selectedMemberId = selectedMemberId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.eventType = eventType;
        appComponent.getRootSubcomponent()
                .createDriveEventDetailPresenter(activeCircleId, premiumSku, selectedMemberId, eventType, startTime, endTime)
                .setScreen(this);
    }

    /**
     * Returns null until the router field has been injected.
     */
    public DriveEventDetailInteractor2 getRouter() {
        return router;
    }

    public ViewState toController() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("event_type", eventType);
        bundle.putLong("start_time", startTime);
        bundle.putLong("end_time", endTime);
        bundle.putString("active_circle_id", activeCircleId);
        bundle.putString("premium_sku", premiumSku);
        // Only the member value is stored. The controller pairs it with active_circle_id, so a
        // member id whose circle differs from the active circle comes back with the active circle.
        bundle.putString("selected_member_id", selectedMemberId.getValue());
        return new ControllerScreen(new DriveEventDetailController(bundle));
    }

}
