package com.miritec.koko.places.home.places_list;

import com.miritec.koko.di.AppComponent;

/**
 * Holds the injected {@link PlacesListController}.
 */
public class PlacesListHolder {

    PlacesListController controller;

    /**
     * Get the holder's controller
     *
     * @return the holder's controller
     */
    public PlacesListController getController() {
        return controller;
    }

    /**
     * The controller field stays null until the component's inject call below fills it in.
     */
    public PlacesListHolder(AppComponent appComponent) {
        // A places list subcomponent is obtained from the root subcomponent each time a holder is
        // built.
        PlacesListComponent component = appComponent.getRootSubcomponent().placesListComponent();
        component.inject(this);
    }
}
