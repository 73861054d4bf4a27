/*
 * Builds the driver-report object graph and the screen that shows it. The constructor keeps the
 * profile record, circle id, premium SKU and selected member, then creates a driver-report
 * component from them and injects this builder, which fills the interactor, presenter and router
 * fields. getPresenter and getRouter only return what injection set, so they are meaningful once
 * the constructor has returned. createScreen copies the same four inputs into a Bundle under the
 * keys DriverReportController reads back, and wraps a new controller in a ControllerScreen.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import android.os.Bundle;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.places.CompoundCircleId;

public class DriverReportBuilder
{
    private final String TAG = DriverReportBuilder.class.getSimpleName();

    private final ProfileRecord profileRecord;
    private final CompoundCircleId selectedMemberId;
    private final String activeCircleId;
    private final String premiumSku;

    DriverReportListPresenter interactor;
    DriverReportPresenter2 presenter;
    DriverReportPresenter router;

    public DriverReportBuilder(AppComponent parentComponent, ProfileRecord profileRecord,
            String activeCircleId, String premiumSku, CompoundCircleId selectedMemberId) {
        this.profileRecord = profileRecord;
        this.activeCircleId = activeCircleId;
        this.premiumSku = premiumSku;
        this.selectedMemberId = selectedMemberId;
        // Injection runs last, after the final fields are assigned, so the three injected fields
        // are filled before the constructor returns.
        parentComponent.getRootSubcomponent().createDriverReportComponent(profileRecord, activeCircleId, premiumSku, selectedMemberId).inject(this);
    }

    public DriverReportPresenter2 getPresenter()
    {
        return presenter;
    }

    public DriverReportPresenter getRouter()
    {
        return router;
    }

    public ViewState createScreen()
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("profile_record", profileRecord);
        bundle.putString("active_circle_id", activeCircleId);
        bundle.putString("premium_sku", premiumSku);
        // Only the member value is stored; the controller rebuilds the compound id by pairing it
        // with active_circle_id.
        bundle.putString("selected_member_id", selectedMemberId.getValue());
        return new ControllerScreen(new DriverReportController(bundle));
    }
}
