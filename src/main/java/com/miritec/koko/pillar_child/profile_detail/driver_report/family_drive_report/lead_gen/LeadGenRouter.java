/*
 * Keeps the application as an AppComponent along with the view presenter and, once setPresenter is
 * called, the presenter. The constructor's cast throws ClassCastException if the Application does
 * not implement AppComponent.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class LeadGenRouter extends BaseRouter {

    private LeadGenPresenter presenter;

    private final AppComponent application;

    private final LeadGenViewPresenter viewPresenter;

    public LeadGenRouter(Application application, LeadGenViewPresenter viewPresenter) {
        this.application = (AppComponent) application;
        this.viewPresenter = viewPresenter;
    }

    public void setPresenter(LeadGenPresenter presenter){
        this.presenter = presenter;
    }
}
