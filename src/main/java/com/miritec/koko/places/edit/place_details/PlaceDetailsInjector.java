/*
 * Obtains a PlaceDetailsInteractor for a place id and source. It asks the app component's root
 * subcomponent for a place details component, which injects this object; getInteractor then
 * returns the result.
 */
package com.miritec.koko.places.edit.place_details;

import com.miritec.koko.di.AppComponent;

public class PlaceDetailsInjector {

    PlaceDetailsInteractor interactor;

    public PlaceDetailsInteractor getInteractor() {
        return interactor;
    }

    public PlaceDetailsInjector(AppComponent appComponent, String placeId, int source) {
        appComponent.getRootSubcomponent()
                .placeDetailsComponent(placeId, source)
                .inject(this);
    }
}
