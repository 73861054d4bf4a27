/*
 * Supplies the objects of the crime and offender report screen: a new presenter, an interactor
 * built from schedulers, crime and offender utilities, a member stream, analytics and an event
 * bus, a view module tied to the app component, and a router that joins presenter, interactor and
 * view module. The factory classes in this package call these methods. Three of them are static,
 * while provideRouter needs a module instance, which RouterFactory holds.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.safety.model_store.util.CrimesUtil;
import com.miritec.safety.model_store.util.OffendersUtil;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

public class CrimeOffenderReportModule {

    public static CrimeOffenderReportPresenter providePresenter() {
        return new CrimeOffenderReportPresenter();
    }


    /**
     * The interactor receives the application's base context, not the Application object itself.
     */
    public static CrimeOffenderReportInteractor provideInteractor(Application application, Scheduler ioScheduler, Scheduler uiScheduler,
                                                           CrimeOffenderReportPresenter presenter,
                                                           CrimesUtil crimesUtil, OffendersUtil offendersUtil,
                                                           Flowable<MemberEntity> memberObservable,
                                                           AnalyticsTracker coreUtils,
                                                           EventBus core360Component) {
        return new CrimeOffenderReportInteractor(application.getBaseContext(), ioScheduler, uiScheduler,
                presenter, crimesUtil, offendersUtil, memberObservable, coreUtils, core360Component);
    }

    /**
     * Casts the Application to AppComponent, so the running Application class must implement
     * AppComponent or this throws ClassCastException.
     */
    public static com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule provideViewComponent(Application application) {
        return new com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule((AppComponent) application);
    }

    /**
     * Unlike the others this is an instance method, so callers need a CrimeOffenderReportModule
     * object. The router gets the presenter, interactor, view module, event bus and application.
     */
    public CrimeOffenderReportRouter provideRouter(Application application, Scheduler ioScheduler, Scheduler uiScheduler,
                                            CrimeOffenderReportPresenter presenter,
                                            CrimeOffenderReportInteractor interactor,
                                            com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule viewComponent,
                                            CrimesUtil crimesUtil, OffendersUtil offendersUtil,
                                            EventBus core360Component) {
        return new CrimeOffenderReportRouter(presenter, interactor, viewComponent, core360Component, application);
    }
}
