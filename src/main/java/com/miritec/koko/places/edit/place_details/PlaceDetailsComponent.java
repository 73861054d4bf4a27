/*
 * Declares the injection that fills a PlaceDetailsInjector's fields.
 */
package com.miritec.koko.places.edit.place_details;

public interface PlaceDetailsComponent {
    void inject(PlaceDetailsInjector placeDetailsInjector);
}
