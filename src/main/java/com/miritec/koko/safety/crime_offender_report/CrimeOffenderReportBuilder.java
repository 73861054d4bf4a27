/*
 * Wires one crime and offender report screen: construction injects interactor, presenter and
 * router through the report subcomponent. `createController` creates the screen's controller,
 * wrapped as a `ViewState`.
 */
package com.miritec.koko.safety.crime_offender_report;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class CrimeOffenderReportBuilder {

    /**
     * Filled by the members injector during construction; package-private so injection can assign
     * it directly.
     */
    CrimeOffenderReportInteractor interactor;
    CrimeOffenderReportPresenter presenter;
    CrimeOffenderReportRouter router;

    public CrimeOffenderReportPresenter getPresenter() {
        // Returns null only if injection did not run, which the constructor always triggers.
        return presenter;
    }

    public CrimeOffenderReportBuilder(AppComponent appComponent) {
        // Obtains the report component from the root subcomponent; the controller's `onDestroy`
        // releases it again.
        appComponent
                .getRootSubcomponent()
                .getCrimeOffenderReportComponent()
                .inject(this);
    }

    /**
     * Every call builds a new controller, so repeated calls never share controller state.
     */
    public ViewState createController() {
        CrimeOffenderReportController crimeOffenderReportController = new CrimeOffenderReportController();
        return new ControllerScreen(crimeOffenderReportController);
    }
}
