/*
 * Declares the Retrofit call for forward geocoding: mode and query fill the URL path, and the
 * other arguments become query parameters.
 */
package com.miritec.placesearch.mapbox.network;

import com.miritec.placesearch.mapbox.models.MapboxGeocodingResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MapboxPlaceApi {
    // Mapbox geocoding API
    @GET("/geocoding/v5/{mode}/{query}.json")
    Call<MapboxGeocodingResponse> searchPlace(
            @Path("mode") String mode,
            @Path("query") String query,
            @Query("access_token") String accessToken,
            @Query("country") String country,
            @Query("proximity") String proximity,
            @Query("types") String types,
            @Query("autocomplete") Boolean autocomplete,
            @Query("bbox") String bbox,
            @Query("limit") String limit,
            @Query("language") String language);
}
