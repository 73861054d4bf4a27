/*
 * Converts a chosen search result into a PlaceEntity for a circle and member, and picks the search
 * implementation, MapboxPlaceSearch or GooglePlaceSearch, from a flag.
 */
package com.miritec.placesearch;

import android.content.Context;

import com.google.maps.GeoApiContext;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlaceSource;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.placesearch.google.GooglePlaceSearch;
import com.miritec.placesearch.mapbox.MapboxPlaceSearch;

import java.util.UUID;

public class PlaceSearchHelper {
    public static PlaceEntity toPlaceEntity(PlaceSearchResult result, String circleId, String memberId, String name) {
        final String placeId;
        final PlaceSource source;

        // The result's own id is kept only when the saved name equals the result's name. For
        // example, a GOOGLE result named Cafe saved as Cafe keeps its id, while saving it as Home,
        // or saving a result of another type, gets a random UUID and the USER_CREATED source.
        if (result.getType() == PlaceSearchResult.PlaceSearchType.MAPBOX && result.getName().equals(name)) {
            source = PlaceSource.GOOGLE;
            placeId = result.getId().toString();
        } else if (result.getType() == PlaceSearchResult.PlaceSearchType.GOOGLE && result.getName().equals(name)) {
            source = PlaceSource.GOOGLE;
            placeId = result.getId().toString();
        } else {
            placeId = UUID.randomUUID().toString();
            source = PlaceSource.USER_CREATED;
        }

        // The chosen id goes both into the compound key with the circle id and into the separate
        // id argument. The detail address wins over the plain address whenever it is non-null.
        PlaceEntity place = new PlaceEntity(new CompoundCircleId(placeId, circleId), name,
                source, placeId, memberId,
                result.getLatitude(), result.getLongitude(), 0.0f,
                result.getDetailAddress() == null ? result.getAddress() : result.getDetailAddress(),
                result.getPriority(), result.getPlaceId(), result.getTypes());
        return place;
    }

    public static PlaceSearch createPlaceSearch(boolean useMapbox, Context context, EventBus eventBus, GeoApiContext apiContext) {
        if (useMapbox) {
            return new MapboxPlaceSearch(context, eventBus);
        }else {
            return new GooglePlaceSearch(context, eventBus, apiContext);
        }
    }
}
