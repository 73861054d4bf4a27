/*
 * Obtains a PlaceNameSuggestionItem through dependency injection. The constructor asks the app
 * component's root subcomponent for a suggestion component built from the screen type, circle id,
 * place id and location, then injects this object, so getItem returns what was provided.
 */
package com.miritec.koko.places.add.naming.suggestions;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.places.add.naming.PlaceNameInteractor;

public class PlaceNameSuggestionInjector {
    PlaceNameSuggestionItem item;

    public PlaceNameSuggestionItem getItem() {
        return item;
    }

    public PlaceNameSuggestionInjector(AppComponent parentComponent,
            PlaceNameInteractor.NamePlaceScreenType screenType, String circleId, String placeId, LatLng location) {
        parentComponent.getRootSubcomponent()
                .placeNameSuggestionComponent(screenType, circleId, placeId, location)
                .inject(this);
    }
}
