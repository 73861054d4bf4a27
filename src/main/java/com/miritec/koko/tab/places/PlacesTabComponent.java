/*
 * Component contract for the places tab: it injects a PlacesTabBuilder and builds child components
 * for places home, add place and add home fue, each from the module passed in.
 */
package com.miritec.koko.tab.places;

import com.miritec.koko.places.add.AddPlaceSubcomponent;
import com.miritec.koko.places.add.AddPlaceModule;
import com.miritec.koko.places.add_home_fue.AddHomeFueInjector;
import com.miritec.koko.places.add_home_fue.AddHomeFueModule;
import com.miritec.koko.places.home.PlacesHomeComponent;
import com.miritec.koko.places.home.PlacesHomeProviderModule;

public interface PlacesTabComponent {
    void inject(PlacesTabBuilder builder);


    /**
     * Returns a PlacesHomeComponent built from a PlacesHomeProviderModule.
     */
    PlacesHomeComponent createBenefitsCardComponent(PlacesHomeProviderModule module);

    AddPlaceSubcomponent createAddPlaceComponent(AddPlaceModule module);

    AddHomeFueInjector createAddHomeFueComponent(AddHomeFueModule module);
}
