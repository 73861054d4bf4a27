/*
 * Provides the delete-place screen's router: the constructor asks the parent component's root
 * subcomponent for a delete-place component, which injects the router field.
 */
package com.miritec.koko.places.edit.delete;

import com.miritec.koko.di.AppComponent;

public class DeletePlaceBuilder {

    DeletePlaceRouter router;

    public DeletePlaceRouter getRouter() {
        return router;
    }

    public DeletePlaceBuilder(AppComponent parent, String placeId, int placeType) {
        parent.getRootSubcomponent().createDeletePlaceComponent(placeId, placeType).inject(this);
    }
}
