/*
 * Builds and attaches the child parts of the report screen. On construction it links the presenter
 * to the interactor. Later calls add the view module's presenter and map view, and the map options
 * screen. Both createView and initMapOptions read the presenter's current view context and throw
 * NullPointerException if no view is attached, so they must run while a view is present.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map_options.MapOptionsScreen;
import com.miritec.kokocore.mvp.BaseRouter;

import java.util.Objects;

public class CrimeOffenderReportRouter extends BaseRouter<CrimeOffenderReportInteractor> {

    private com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule viewComponent;
    private CrimeOffenderReportPresenter presenter;
    private final AppComponent application;
    private final EventBus core360Component;
    private com.miritec.koko.map_options.MapOptionsRouter mapOptionsInteractor;

    public CrimeOffenderReportRouter(CrimeOffenderReportPresenter presenter,
                                     CrimeOffenderReportInteractor interactor,
                                     com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule viewComponent,
                                     EventBus core360Component,
                                     Application application) {
        super(interactor);

        // Requires the Application to implement AppComponent. The cast value is later passed to
        // MapOptionsScreen.
        this.application = (AppComponent) application;
        this.presenter = presenter;
        this.viewComponent = viewComponent;
        this.core360Component = core360Component;

        // Gives the presenter its interactor. Every presenter method that forwards to the
        // interactor depends on this call.
        presenter.setInteractor(interactor);
    }

    public com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderPresenter createView() {
        // The local presenter is the view module's presenter. It is added as this router's child
        // and returned, while the map view is added under the field presenter instead.
        final com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderPresenter presenter = viewComponent.getPresenter();
        addChild(presenter);

        this.presenter.addChild(viewComponent.createMapView(Objects.requireNonNull(this.presenter.getView()).getViewContext()));

        return presenter;
    }

    /**
     * Each call builds a new MapOptionsScreen, replaces mapOptionsInteractor with its router, and
     * adds one more child router and view.
     */
    public void initMapOptions() {
        final Context context = Objects.requireNonNull(presenter.getView()).getViewContext();
        MapOptionsScreen mapOptionsScreen = new MapOptionsScreen(application);
        mapOptionsInteractor = mapOptionsScreen.getRouter();
        addChild(mapOptionsInteractor);
        presenter.addChild(mapOptionsScreen.createView(context));
    }
}
