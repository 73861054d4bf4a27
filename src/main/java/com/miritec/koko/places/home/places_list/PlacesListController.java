package com.miritec.koko.places.home.places_list;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

/**
 * The controller for the places list
 */
public class PlacesListController extends ListItemPresenter<PlacesListPresenter> {

    /**
     * Constructor
     *
     * @param rootComponent the application component
     * @param interactor the presenter
     */
    public PlacesListController(AppComponent rootComponent, PlacesListPresenter interactor) {
        // Hands the root component and presenter to ListItemPresenter and adds no behavior of its
        // own.
        super(rootComponent, interactor);
    }

}
