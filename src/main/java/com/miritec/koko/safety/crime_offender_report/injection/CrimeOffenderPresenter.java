/*
 * Presenter for the report screen that passes the application, map layer and map controller to
 * OptionsMapPresenter.
 */
package com.miritec.koko.safety.crime_offender_report.injection;

import android.app.Application;

import com.miritec.koko.map.OptionsMapPresenter;

public class CrimeOffenderPresenter extends OptionsMapPresenter<CrimeOffenderMapController> {
    public CrimeOffenderPresenter(Application application, CrimeOffenderMapLayer mapLayer, CrimeOffenderMapController mapController) {
        super(application, mapLayer, mapController);
    }
}
