/*
 * Entry point for the safety dashboard screen. Its constructor asks the parent component's
 * SafetyDashboardComponent to inject the three fields, and createView wires a new
 * SafetyDashboardView to the injected presenter.
 */
package com.miritec.koko.safety_dashboard;

import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.MvpView;

public class SafetyDashboardBuilder{

    SafetyDashboardRouter interactor;
    SafetyDashboardPresenter2<SafetyDashboardView2> presenter;
    SafetyDashboardPresenter router;

    public SafetyDashboardPresenter getRouter() {
        return router;
    }

    public SafetyDashboardBuilder(AppComponent parentComponent) {
        // The fields are filled during this call, so the getters and createView only see injected
        // values after the constructor returns.
        parentComponent.getRootSubcomponent().getSafetyDashboardComponent().inject(this);
    }


    public SafetyDashboardRouter getInteractor() {
        return interactor;
    }

    public MvpView createView(Context context) {
        SafetyDashboardView view = new SafetyDashboardView(context);
        // The presenter must be set before the view is attached to a window, because
        // SafetyDashboardView calls it from onAttachedToWindow.
        view.setPresenter(presenter);
        return view;
    }
}
