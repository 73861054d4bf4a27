/*
 * Pulls the places tab component from the app's root subcomponent and has it fill the router and
 * controller fields; createView then builds a PlacesTabView driven by that controller.
 */
package com.miritec.koko.tab.places;

import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.tab.TabCoordinatorView;

public class PlacesTabBuilder {

    PlacesTabRouter interactor;

    PlacesTabController controller;

    public PlacesTabBuilder(AppComponent appComponent) {
        PlacesTabComponent component = appComponent.getRootSubcomponent().getPlacesTabComponent();
        component.inject(this);
    }

    public PlacesTabRouter getInteractor() {
        return interactor;
    }

    public TabCoordinatorView createView(Context context) {
        return new PlacesTabView(context, controller);
    }
}
