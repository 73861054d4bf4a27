/*
 * Entry point for the weekly family drive report. The constructor stores the profile record,
 * circle id and selected member, asks the root subcomponent for a FamilyDriveReportComponent built
 * from those values, and injects itself, filling the router, listener and presenter fields.
 * createRoute later packs the same values into a Bundle and wraps a new
 * FamilyDriveReportController in a ControllerScreen for navigation.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import android.os.Bundle;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.places.CompoundCircleId;

public class FamilyDriveReportScreen {

    private final String logTag = FamilyDriveReportScreen.class.getSimpleName();
    private final ProfileRecord profileRecord;
    private final CompoundCircleId selectedMemberId;
    private final String activeCircleId;

    FamilyDriveReportPresenter router;

    FamilyDriveReportInteractor listener;

    FamilyDriveReportListInteractor presenter;

    public FamilyDriveReportScreen(AppComponent parentComponent,
                                   ProfileRecord profileRecord,
                                   String activeCircleId,
                                   String selectedMemberIdFromEntry,
                                   CompoundCircleId selectedMemberId) {
        this.profileRecord = profileRecord;
        this.activeCircleId = activeCircleId;
        this.selectedMemberId = selectedMemberId;

        // The three fields are assigned before injection runs. selectedMemberIdFromEntry reaches
        // only the component and is never stored or put in the route Bundle.
        parentComponent.getRootSubcomponent()
                .createFamilyDriveReportComponent(profileRecord,
                        activeCircleId,
                        selectedMemberIdFromEntry,
                        selectedMemberId)
                .inject(this);
    }

    public FamilyDriveReportPresenter getRouter() {
        return router;
    }

    public FamilyDriveReportInteractor getListener() {
        return listener;
    }

    /**
     * Creates a controller-backed routable screen for this screen
     *
     * @return {@link ViewState}
     */
    public ViewState createRoute() {
        Bundle args = new Bundle();
        args.putParcelable("profile_record", profileRecord);
        args.putString("active_circle_id", activeCircleId);
        // The member key is written only when a member is selected. For example, a null
        // selectedMemberId yields a Bundle with just profile_record and active_circle_id.
        if (selectedMemberId != null) {
            args.putString("selected_member_id", selectedMemberId.getValue());
        }
        // Each createRoute call builds a new controller from a new Bundle, so repeated calls give
        // independent routes.
        FamilyDriveReportController controller = new FamilyDriveReportController(args);
        return new ControllerScreen(controller);
    }
}
