/*
 * Gets the places-home router, presenter and interactor injected from the places-home component,
 * and builds views bound to that presenter.
 */
package com.miritec.koko.places.home;

import android.content.Context;

import com.miritec.koko.di.AppComponent;

public class PlacesHomeModule  {

    PlacesHomeRouter placesManager;
    PlacesHomePresenter placesView;

    PlacesHomeInteractor interactor;

    public PlacesHomeInteractor getInteractor() {
        return interactor;
    }

    public PlacesHomeModule(AppComponent appComponent) {
        // All three fields stay null until this inject call fills them, so the getters are only
        // useful afterwards.
        appComponent.getRootSubcomponent().getPlacesHomeComponent().inject(this);
    }

    public PlacesHomeRouter getPlacesManager() {
        return placesManager;
    }

    public PlacesHomeView createView(Context context) {
        PlacesHomeView view = new PlacesHomeView(context);
        view.setPresenter(placesView);
        return view;
    }
}
