/*
 * Declares what the places home dependency graph offers: three methods each take a module and
 * return a child component for the places list, the search input or place editing, and inject
 * fills a PlacesHomeModule's fields.
 */
package com.miritec.koko.places.home;

import com.miritec.koko.places.edit.EditPlaceComponent;
import com.miritec.koko.places.edit.PlaceEditModule;
import com.miritec.koko.places.home.places_list.PlacesListComponent;
import com.miritec.koko.places.home.places_list.PlacesListModule;
import com.miritec.koko.places.search_input.SearchInputBuilderInjector;
import com.miritec.koko.places.search_input.SearchInputModule;

public interface PlacesHomeComponent {
    PlacesListComponent createPlacesListComponent(PlacesListModule module);

    SearchInputBuilderInjector createSearchInputComponent(SearchInputModule module);

    EditPlaceComponent createEditPlaceComponent(PlaceEditModule module);

    void inject(PlacesHomeModule module);
}
