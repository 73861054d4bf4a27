/*
 * Injects dependencies into a PlacesListHolder through its single inject method.
 */
package com.miritec.koko.places.home.places_list;

public interface PlacesListComponent {

    void inject(PlacesListHolder placesListHolder);

}
