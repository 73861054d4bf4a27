/*
 * Asks the app's location sharing subcomponent to fill its interactor, router and presenter fields
 * during construction, exposes the router and presenter through Lombok getters, and wraps a new
 * LocationSharingController in a ControllerScreen.
 */
package com.miritec.koko.settings.location_sharing;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

import javax.inject.Inject;

import lombok.Getter;

public class LocationSharingInjector {
    @Inject
    LocationSharingInteractor interactor;

    @Getter
    @Inject
    LocationSharingRouter router;

    @Getter
    @Inject
    LocationSharingPresenter presenter;

    public LocationSharingInjector(AppComponent app) {
        app.getRootSubcomponent().getLocationSharingComponent().inject(this);
    }

    public ViewState createView() {
        return new ControllerScreen(new LocationSharingController());
    }
}
