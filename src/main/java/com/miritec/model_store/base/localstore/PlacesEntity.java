/*
 * Holds a list of PlaceEntity; the getter returns the live list, not a copy.
 */
package com.miritec.model_store.base.localstore;

import java.util.ArrayList;
import java.util.List;

public class PlacesEntity {
    private final List<PlaceEntity> places = new ArrayList<>();

    public List<PlaceEntity> getPlaces() {
        return places;
    }
}
