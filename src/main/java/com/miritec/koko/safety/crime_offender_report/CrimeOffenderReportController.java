/*
 * Conductor controller for the crime and offender report screen. On first view creation it gets
 * the presenter through a `CrimeOffenderReportBuilder`, then inflates the report layout and hands
 * that presenter to the view. Destruction releases the report subcomponent. Back presses dismiss
 * child routers with a short delay before the screen itself is popped.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.Router;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

import lombok.NonNull;

public class CrimeOffenderReportController extends KokoBaseController {

    private CrimeOffenderReportPresenter presenter;

    @Override
    protected void initialize(BaseActivity activity) {
        // The application object must implement `AppComponent`, otherwise this cast throws
        // `ClassCastException`.
        AppComponent appComponent = (AppComponent) activity.getApplication();
        CrimeOffenderReportBuilder offenderReportBuilder = new CrimeOffenderReportBuilder(appComponent);
        presenter = offenderReportBuilder.getPresenter();
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup container) {
        // The container's context must be a `BaseActivity`; `initializeOnce` ensures `initialize`
        // has set `presenter` before it is passed to the view below.
        initializeOnce((BaseActivity) container.getContext());
        CrimeOffenderReportView offendersView = (CrimeOffenderReportView) layoutInflater.inflate(
                R.layout.crime_offender_report, container, false);
        // Must happen before the view is attached, because the view's `onAttachedToWindow` calls
        // `presenter.attachView`.
        offendersView.setPresenter(presenter);
        return offendersView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppComponent appComponent = (AppComponent) getActivity().getApplication();
        // Releases the subcomponent that the builder obtained in `initialize`, so the next report
        // screen gets new injected objects.
        appComponent.getRootSubcomponent().releaseCrimeOffenderReportComponent();
    }

    @Override
    public boolean handleBack() {
        // With child routers present, back is consumed (`true`) and only the child routers are
        // handled, never this controller.
        if (!getChildRouters().isEmpty()) {
            for (Router router : getChildRouters()) {
                // `onMapReady` runs once per child router, and each removal is posted 200 ms later
                // on the current thread's looper through a new `Handler`.
                presenter.onMapReady();
                new Handler().postDelayed(() -> pushRouter(router), 200);
            }
            return true;
        } else {
            return super.handleBack();
        }
    }

    private void pushRouter(Router router) {
        removeChildRouter(router);
    }


    @Override
    protected void updateNetworkStatus(NetworkManager.Status status) {
        super.updateNetworkStatus(status);
        // Only the superclass handling affects the result; the `GREEN` branch performs no action.
        if (status == NetworkManager.Status.GREEN) {
        }
    }
}
