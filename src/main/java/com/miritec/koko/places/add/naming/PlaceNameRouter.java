/*
 * Reads the screen type from its listener, which must be a PlaceNameInteractor.
 */
package com.miritec.koko.places.add.naming;

import com.miritec.koko.base_list.BaseListPresenter2;

public class PlaceNameRouter extends BaseListPresenter2 {

    public PlaceNameInteractor.NamePlaceScreenType getScreenType() {
        return ((PlaceNameInteractor) getListener()).getScreenType();
    }
}
