/*
 * Contract for a provider request whose setters return a request for chaining, plus reset and
 * execute, which takes a callback of type T.
 */
package com.miritec.placesearch;

import android.content.Context;

import com.google.maps.model.LatLng;

public interface PlaceSearchRequest<T> {
        PlaceSearchRequest setLimit( int limit );
        PlaceSearchRequest initialize( Context context, String key );
        PlaceSearchRequest setLocation( LatLng latLng );
        void reset();
        void execute(T callback);
}
