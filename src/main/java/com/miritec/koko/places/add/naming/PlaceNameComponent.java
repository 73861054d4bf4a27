/*
 * Builds the naming screen's objects by asking the app's root subcomponent for a place-name
 * injector, which fills the presenter, router and interactor fields of this instance. The two
 * constructors differ only in whether a place name, address and coordinate are passed on or left
 * null. createView wraps a new PlaceNameScreen in a ControllerScreen for display.
 */
package com.miritec.koko.places.add.naming;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.subjects.PublishSubject;

public class PlaceNameComponent {
    PlaceNamePresenter presenter;

    PlaceNameRouter router;

    PlaceNameInteractor interactor;

    /**
     * Returns the injected router field, not the presenter field.
     */
    public PlaceNameRouter getPresenter() {
        return router;
    }

    public PlaceNameInteractor getInteractor() {
        return interactor;
    }

    public PlaceNameComponent(AppComponent application,
                              PlaceNameInteractor.NamePlaceScreenType screenType) {

        application.getRootSubcomponent()
                .createPlaceNameInjector(screenType, null, null, null)
                .inject(this);
    }

    public PlaceNameComponent(AppComponent application,
                              PlaceNameInteractor.NamePlaceScreenType screenType,
                              String placeName,
                              String address,
                              LatLng coordinate) {

        application.getRootSubcomponent()
                .createPlaceNameInjector(screenType, placeName, address, coordinate)
                .inject(this);
    }

    /**
     * Uses none of the injected fields: the screen builds its own PlaceNameComponent when it
     * initializes, and only the subject given here reaches it.
     */
    public ViewState createView(PublishSubject<String> nameObservable) {
        PlaceNameScreen screen = new PlaceNameScreen();
        screen.setSearchSubject(nameObservable);
        return new ControllerScreen(screen);
    }
}
