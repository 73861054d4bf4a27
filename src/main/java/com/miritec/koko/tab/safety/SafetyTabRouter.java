/*
 * Router for the safety tab that attaches the safety dashboard. It builds a
 * SafetyDashboardBuilder, registers the builder's interactor as a child, adds the dashboard view
 * to the presenter, and keeps the builder's router.
 */
package com.miritec.koko.tab.safety;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.safety_dashboard.SafetyDashboardBuilder;
import com.miritec.koko.safety_dashboard.SafetyDashboardPresenter;
import com.miritec.kokocore.mvp.BaseRouter;

public class SafetyTabRouter extends BaseRouter {

    SafetyDashboardPresenter dashboardRouter;

    private final SafetyTabPresenter presenter;
    private final AppComponent application;
    private SafetyTabInteractor interactor;

    @Override
    public SafetyTabInteractor getInteractor() {
        return getTabInteractor();
    }

    public SafetyDashboardPresenter getDashboardRouter() {
        return this.dashboardRouter;
    }

    /**
     * The Application is cast to AppComponent, so any other application class fails here with
     * ClassCastException.
     */
    public SafetyTabRouter(Application androidApplication, SafetyTabPresenter presenter) {
        application = (AppComponent) androidApplication;
        this.presenter = presenter;
    }

    public void setInteractor(SafetyTabInteractor interactor) {
        this.interactor = interactor;
    }

    public SafetyTabInteractor getTabInteractor() {
        return interactor;
    }

    /**
     * Needs the presenter's view for its context. Each call adds another child and another view
     * and replaces dashboardRouter.
     */
    void attachDashboard() {
        Context context = presenter.getView().getViewContext();
        SafetyDashboardBuilder builder = new SafetyDashboardBuilder(application);
        addChild(builder.getInteractor());
        presenter.addChild(builder.createView(context));
        dashboardRouter = builder.getRouter();
    }
}
