/*
 * Conductor controller for a trip detail screen. It rebuilds its arguments from the Bundle made by
 * TripDetailBuilder, builds the dependency component and presenters on initialization, and
 * inflates a view chosen by the record type. onDestroy releases the component that the builder
 * created.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.R2;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.model_store.places.CompoundCircleId;

public class TripDetailController extends KokoBaseController {

    String activeCircleId;
    String premiumSku;
    CompoundCircleId selectedMemberId;
    ProfileRecord profileRecord;

    TripDetailPresenter2 presenter;
    TripDetailPresenter interactor;

    public TripDetailController(Bundle args) {
        super(args);
        activeCircleId = args.getString("active_circle_id", null);
        // premium_sku defaults to an empty string and the other keys default to null, so a missing
        // member or circle id yields a CompoundCircleId built from null parts.
        premiumSku = args.getString("premium_sku", "");
        String selectedMemberIdString = args.getString("selected_member_id", null);
        selectedMemberId = new CompoundCircleId(selectedMemberIdString, activeCircleId);
        profileRecord = args.getParcelable("profile_record");
    }

    @Override
    protected void initialize(BaseActivity activity) {
        // The application must implement AppComponent. Creating the builder also creates the trip
        // detail component that onDestroy releases.
        AppComponent appComponent = (AppComponent) activity.getApplication();
        TripDetailBuilder tripDetailBuilder =
                new TripDetailBuilder(appComponent, profileRecord, activeCircleId, premiumSku,
                        selectedMemberId);
        presenter = tripDetailBuilder.getPresenter();
        interactor = tripDetailBuilder.getInteractor();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context must be a BaseActivity, and initialization happens before the
        // presenter is handed to either view.
        initializeOnce((BaseActivity) container.getContext());
        // In-transit and pre-drive records get the in-transit view and drive records get the drive
        // view. Any other type returns a null view.
        if (profileRecord.getType() == ProfileRecord.RecordType.TYPE_INTRANSIT
                || profileRecord.getType() == ProfileRecord.RecordType.TYPE_PRE_DRIVE_FEATURE) {
            InTransitDetailView inTransitDetailView = (InTransitDetailView) inflater.inflate(
                    R2.layout.view_in_transit_detail, container, false);
            // The in-transit view takes only the presenter, while the drive view also takes the
            // interactor.
            inTransitDetailView.setPresenter(presenter);
            return inTransitDetailView;
        } else if (profileRecord.getType() == ProfileRecord.RecordType.TYPE_DRIVE) {
            DriveDetailView driveDetailView = (DriveDetailView) inflater.inflate(
                    R2.layout.view_drive_detail, container, false);
            driveDetailView.setPresenter(presenter);
            driveDetailView.setInteractor(interactor);
            return driveDetailView;
        } else {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getActivity must still return the activity here, since the component is released through
        // the application.
        AppComponent appComponent = (AppComponent) getActivity().getApplication();
        // Releases the trip detail component once super.onDestroy() has run.
        appComponent.getRootSubcomponent().releaseTripDetailComponent();
    }
}
