/*
 * Holds a NearbyPlacesView presenter supplied by Dagger. The constructor builds an injector from
 * the pick-place value and place through the root subcomponent, and injects presenter before
 * returning.
 */
package com.miritec.koko.places.add.nearby;

import com.miritec.koko.di.AppComponent;
import com.miritec.model_store.base.localstore.PlaceEntity;

public class NearbyPlaceLoader {

    /**
     * Package-private, so the members injector in this package can assign it directly.
     */
    NearbyPlacesView presenter;

    public NearbyPlacesView getPresenter() {
        return presenter;
    }

    /**
     * Constructor that injects the presenter
     *
     * @param appComponent The app component
     */
    public NearbyPlaceLoader(AppComponent appComponent, int placesTabAbilityToPickPlace, PlaceEntity place) {
        appComponent.getRootSubcomponent()
                    .createNearbyPlaceLoaderInjector(placesTabAbilityToPickPlace, place)
                    .inject(this);
    }
}
