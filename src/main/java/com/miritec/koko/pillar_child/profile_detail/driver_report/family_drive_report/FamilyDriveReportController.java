/*
 * Hosts the family drive report screen. Its arguments bundle supplies the circle, premium SKU,
 * selected member and profile record. When the view is first created, it builds a
 * FamilyDriveReportScreen to get the presenter and interactor, then inflates the list view wired
 * to that presenter. The selected member survives recreation through the saved-state bundle, with
 * the interactor's live selection taking precedence over the stored value. On destroy it releases
 * the screen's subcomponent from the root component.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.model_store.places.CompoundCircleId;

public class FamilyDriveReportController extends KokoBaseController {

    private static String logTag = "d";

    private ProfileRecord profileRecord;
    private String activeCircleId;
    private String premiumSku;
    private CompoundCircleId selectedMemberId;
    private String savedMemberId;

    private FamilyDriveReportPresenter presenter;
    private FamilyDriveReportInteractor interactor;

    public FamilyDriveReportController(Bundle bundle) {
        super(bundle);
        activeCircleId = bundle.getString("active_circle_id", null);
        premiumSku = bundle.getString("premium_sku", "");
        String memberId = bundle.getString("selected_member_id", null);
        savedMemberId = memberId;
        // The member id is combined with the active circle id into a CompoundCircleId; with no
        // member id the selection stays null.
        selectedMemberId = memberId != null ? new CompoundCircleId(memberId, activeCircleId) : null;
        profileRecord = bundle.getParcelable("profile_record");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the interactor's current selection rather than the constructor value, so a member
        // changed on screen survives recreation. Before the interactor is injected, the last known
        // value is saved instead.
        bundle.putString("selected_member_id", interactor != null ? interactor.getSelectedMemberId() : savedMemberId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedViewState) {
        super.onRestoreInstanceState(savedViewState);
        String memberId = savedViewState.getString("selected_member_id", null);
        savedMemberId = memberId;
        // activeCircleId still comes from the constructor bundle, so the restored member is paired
        // with the original circle.
        selectedMemberId = memberId != null ? new CompoundCircleId(memberId, activeCircleId) : null;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        // The Application must implement AppComponent, otherwise this cast throws
        // ClassCastException.
        AppComponent injector = (AppComponent) activity.getApplication();
        FamilyDriveReportScreen screen = new FamilyDriveReportScreen(injector, profileRecord, activeCircleId, premiumSku, selectedMemberId);
        // The presenter is used by onCreateView and the interactor by onSaveInstanceState; both
        // stay null until initialize runs.
        presenter = screen.getRouter();
        interactor = screen.getListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AppComponent) getActivity().getApplication()).getRootSubcomponent().releaseFamilyDriveReport();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Must run before the presenter is handed to the view below, since presenter is assigned
        // only in initialize.
        initializeOnce((BaseActivity) container.getContext());

        // This screen only handles driver report records (type 10)
        if (profileRecord.getType() != 10) {
            L360Log.logError(logTag, "FamilyDriveReport - trying to handle ProfileRecord= " + profileRecord + " expected ProfileRecord of type= 10");
            return null;
        }

        FamilyDriveReportView view =
                (FamilyDriveReportView) inflater.inflate(R2.layout.family_drive_report, container, false);

        ViewUtils.hideKeyboard(container.getContext(), container.getWindowToken());
        view.setPresenter(presenter);
        setListView(view);

        return view;
    }
}
