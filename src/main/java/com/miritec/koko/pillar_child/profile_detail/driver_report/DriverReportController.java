/*
 * Conductor controller for the weekly driver report. The constructor restores its four inputs from
 * the Bundle filled by DriverReportBuilder.createScreen. initialize builds a DriverReportBuilder
 * from the application's AppComponent, keeping only its presenter. onCreateView inflates the
 * weekly report layout and gives that presenter to the view. onDestroy asks the root subcomponent
 * to release the driver-report component.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.model_store.places.CompoundCircleId;

public class DriverReportController extends KokoBaseController {

    private static String TAG = "d";
    ProfileRecord profileRecord;
    String premiumSku;
    CompoundCircleId selectedMemberId;
    String activeCircleId;

    DriverReportPresenter2 presenter;

    public DriverReportController(Bundle bundle)
    {
        super(bundle);
        activeCircleId = bundle.getString("active_circle_id", null);
        // The premium SKU falls back to an empty string when missing, while the circle id and
        // member value fall back to null.
        premiumSku = bundle.getString("premium_sku", "");
        // The compound member id is rebuilt from the stored member value plus the active circle
        // id, because createScreen stores only getValue().
        selectedMemberId = new CompoundCircleId(bundle.getString("selected_member_id", null), activeCircleId);
        profileRecord = bundle.getParcelable("profile_record");
    }

    @Override
    protected void initialize(BaseActivity activity)
    {
        AppComponent injector = (AppComponent) activity.getApplication();
        presenter = new DriverReportBuilder(injector, profileRecord, activeCircleId, premiumSku, selectedMemberId).getPresenter();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppComponent injector = (AppComponent)getActivity().getApplication();
        injector.getRootSubcomponent().releaseDriverReportComponent();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container)
    {
        BaseActivity activity = (BaseActivity) container.getContext();
        // Runs before the type check, so the presenter and its component are created even when no
        // view is returned.
        initializeOnce(activity);
        // Only a profile record of type 10 is shown; any other type is logged, and null is
        // returned instead of a view.
        if (profileRecord.getType() != 10)
        {
            L360Log.logError(TAG, "DriverReport - trying to handle ProfileRecord= " + profileRecord + " expected ProfileRecord of type= 10");
            return null;
        }
        DriverReportView view = (DriverReportView) inflater.inflate(R.layout.weekly_driver_report, container, false);
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(container.getWindowToken(), 0);
        view.setPresenter(presenter);
        return view;
    }
}
