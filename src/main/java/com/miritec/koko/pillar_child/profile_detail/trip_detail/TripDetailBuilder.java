/*
 * Creates the trip detail dependency component for one record, circle, premium SKU and member, and
 * has it inject the presenter, interactor and router fields. createScreenAction packs the same
 * four values into a Bundle under the keys TripDetailController reads back, and wraps a new
 * controller in a ControllerScreen.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.os.Bundle;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.places.CompoundCircleId;

public class TripDetailBuilder {

    /**
     * These three fields are filled by component.inject in the constructor and stay null before
     * that.
     */
    TripDetailPresenter interactor;
    TripDetailPresenter2 presenter;
    TripDetailUpsell router;

    private final ProfileRecord profileRecord;
    private final String activeCircleId;
    private final String premiumSku;
    private final CompoundCircleId selectedMemberId;

    public TripDetailPresenter getInteractor() {
        return interactor;
    }

    public TripDetailPresenter2 getPresenter() {
        return presenter;
    }

    public ViewState createScreenAction() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("profile_record", profileRecord);
        bundle.putString("active_circle_id", activeCircleId);
        bundle.putString("premium_sku", premiumSku);
        // selectedMemberId must be non-null here, since its value is read directly.
        bundle.putString("selected_member_id", selectedMemberId.getValue());

        TripDetailController controller = new TripDetailController(bundle);
        return new ControllerScreen(controller);
    }

    public TripDetailBuilder(AppComponent appComponent, ProfileRecord profileRecord,
            String activeCircleId, String premiumSku, CompoundCircleId selectedMemberId) {
        this.profileRecord = profileRecord;
        this.activeCircleId = activeCircleId;
        this.premiumSku = premiumSku;
        this.selectedMemberId = selectedMemberId;
        // The final fields above are set first, and injection runs last.
        TripDetailComponent component = appComponent.getRootSubcomponent()
                .createTripDetailComponent(profileRecord, activeCircleId, premiumSku, selectedMemberId);
        component.inject(this);
    }
}
