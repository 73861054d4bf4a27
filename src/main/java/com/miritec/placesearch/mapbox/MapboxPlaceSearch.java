/*
 * Runs place autocomplete searches against the Mapbox geocoding service and publishes the parsed
 * results on the event bus. search gets the fused location client, and searchWithLocationClient
 * checks fine-location permission; when it is granted, the method asks for the last known
 * location. Each branch ends in runSearch, with or without a location. runSearch resets, refills
 * and executes the single MapboxAutocompleteApi request held in a field. responseCallback then
 * turns every returned feature into a PlaceSearchResult with a title, subtitle and coordinates,
 * and emits them all together.
 */
package com.miritec.placesearch.mapbox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.core.os.ConfigurationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonArray;
import com.google.maps.model.LatLng;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.placesearch.PlaceSearch;
import com.miritec.placesearch.PlaceSearchRequest;
import com.miritec.placesearch.PlaceSearchResult;
import com.miritec.placesearch.ResourceIds;
import com.miritec.placesearch.mapbox.models.MapboxFeature;
import com.miritec.placesearch.mapbox.models.MapboxGeocodingResponse;
import com.miritec.placesearch.mapbox.network.MapboxPlaceClient;
import com.miritec.utils360.PermissionChecker;
import com.miritec.utils360.StringUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapboxPlaceSearch extends PlaceSearch {

    private final String tag = "MapboxPlaceSearch";
    /**
     * The one request object reused by every search. The public constructor supplies a
     * MapboxAutocompleteApi, while the package-private constructor accepts any PlaceSearchRequest.
     */
    private PlaceSearchRequest<Callback<MapboxGeocodingResponse>> autocompleteApiFactory;
    /**
     * Decides whether the last location may be read. The public constructor binds it to the
     * fine-location check; the package-private one accepts any function, such as one that always
     * answers false.
     */
    private Function<Context, Boolean> permissionChecker;

    public MapboxPlaceSearch(Context context, EventBus eventBus) {
        this(context, eventBus, new MapboxAutocompleteApi(),
                context1 -> hasFineLocationPermission(context1));
    }

    /**
     * Package-private so code in this package can inject its own request and permission check in
     * place of the defaults.
     */
    MapboxPlaceSearch(Context context, EventBus eventBus,
                              PlaceSearchRequest<Callback<MapboxGeocodingResponse>> autocompleteApiFactory,
                              Function<Context, Boolean> permissionChecker) {
        super(context, eventBus);
        this.autocompleteApiFactory = autocompleteApiFactory;
        this.permissionChecker = permissionChecker;
    }

    private static Boolean hasFineLocationPermission(Context context) {
        return PermissionChecker
                .hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    /**
     * Returns true on every path, because the result only says a search was started. With
     * permission, the request is sent later from a location listener, after this method has
     * returned. Without permission, the search runs at once with no proximity.
     */
    @SuppressLint("MissingPermission")
    boolean searchWithLocationClient(@NonNull final String term, @NonNull FusedLocationProviderClient client) {
        String searchLogMessage = "Search= " + term;

        if (!permissionChecker.apply(context)) {
            //Since permission not granted locations will not be sent to the search query
            runSearch(null, term);
            return true;
        }
        // Both listeners end in runSearch, so a request is sent whether the lookup fails or
        // succeeds. A successful lookup may still deliver a null location, which runSearch treats
        // as no proximity.
        client.getLastLocation()
                .addOnFailureListener(e -> onLocationFailed(term, e))
                .addOnSuccessListener(location -> onLocationReceived(term, location));
        return true;
    }

    private void onLocationFailed(@NonNull String term, Exception e) {
        //Since location detection failed locations will not be sent to the search query
        runSearch(null, term);
    }

    private void onLocationReceived(@NonNull String term, Location location) {
        //Since search will be made with locations user's last known location is used
        runSearch(location, term);
    }

    @Override
    public boolean search(@NonNull final String term) {
        // A fresh fused location client is obtained from the stored context on every search.
        return searchWithLocationClient(term, LocationServices.getFusedLocationProviderClient(context));
    }

    /**
     * The same request object is reused for every search. reset() clears the previous context,
     * location and limit first, so a search without a location does not keep an older proximity.
     * An empty term stops after that reset and sends no request.
     */
    private void runSearch(Location location, @NonNull String term) {
        autocompleteApiFactory.reset();
        if (StringUtils.isEmpty(term)) {
            return;
        }

        // initialize must follow reset, because reset set context to null and execute reads the
        // access token and locale from it.
        autocompleteApiFactory.initialize(context, term);

        // The location must be set before execute, because the request reads it only when it
        // is sent.
        if (location != null) {
            // LatLng is built latitude first; execute later writes it back out as "lng,lat" for
            // the proximity parameter.
            autocompleteApiFactory.setLocation(
                    new LatLng(location.getLatitude(), location.getLongitude())
            ).setLimit(20000);
        }

        // The call is enqueued, so responseCallback runs asynchronously after this method has
        // returned.
        autocompleteApiFactory.execute(responseCallback);

    }

    @Override
    public Observable<PlaceSearchResult> select(PlaceSearchResult selected) {
        // The selection is passed through unchanged, since each Mapbox result already carries its
        // coordinates from the search response.
        return Observable.just(selected);
    }

    /**
     * Only a successful response with a non-null feature list produces an event. An empty list
     * still emits an empty result list, while other outcomes are only logged, so listeners hear
     * nothing.
     */
    Callback<MapboxGeocodingResponse> responseCallback = new Callback<MapboxGeocodingResponse>() {
        @Override
        public void onResponse(Call<MapboxGeocodingResponse> call, Response<MapboxGeocodingResponse> response) {
            if (response.isSuccessful() && response.body() != null) {
                MapboxGeocodingResponse mapboxGeocodingResponse = response.body();
                List<MapboxFeature> mapboxFeatures = mapboxGeocodingResponse.getFeatures();
                if (mapboxFeatures != null) {
                    ArrayList<PlaceSearchResult> placeSearchResults = new ArrayList<>();
                    for (MapboxFeature mapboxFeature : mapboxFeatures) {

                        // A missing place name becomes "" so the indexOf and split below never
                        // receive null.
                        String placeName = mapboxFeature.getPlaceName() != null ? mapboxFeature.getPlaceName() : "";

                        String title = "";
                        String subtitle = "";
                        int startIndex = 0;

                        String address = null;

                        if (mapboxFeature.getProperties() != null &&
                                mapboxFeature.getProperties().has("address") &&
                                mapboxFeature.getProperties().get("address") != null) {
                            address = mapboxFeature.getProperties().get("address").getAsString();
                        }

                        if (address != null) {
                            // indexOf yields -1 when the address is not inside placeName and 0
                            // when placeName starts with it; both cases fall through to the comma
                            // split.
                            startIndex = placeName.indexOf(address);
                        }

                        // The > 1 check keeps startIndex - 2 from going negative. Example: "Cafe
                        // Blue, 12 Main St, Springfield" with address "12 Main St" gives
                        // startIndex 11. title = substring(0, 9) = "Cafe Blue", which drops the ",
                        // " before the address. subtitle and placeName both become "12 Main St,
                        // Springfield".
                        if (address != null && startIndex > 1) {
                            title = placeName.substring(0, startIndex - 2);
                            subtitle = placeName.substring(startIndex, placeName.length());
                            placeName = subtitle;
                        } else {
                            // The limit of 2 splits at the first ", " only. "Springfield,
                            // Illinois, United States" gives title "Springfield" and subtitle
                            // "Illinois, United States". A name with no comma leaves the subtitle
                            // empty, and placeName keeps the full name in this branch.
                            String[] placeNameSplits = placeName.split(", ", 2);
                            if (placeNameSplits.length > 0)
                                title = title + placeNameSplits[0];

                            if (placeNameSplits.length > 1)
                                subtitle = subtitle + placeNameSplits[1];
                        }

                        // Coordinates stay 0,0 unless the geometry is a Point with at least two
                        // coordinates.
                        double latitude = 0;
                        double longitude = 0;

                        if (mapboxFeature.getGeometry() != null &&
                                mapboxFeature.getGeometry().has("type") &&
                                mapboxFeature.getGeometry().get("type").getAsString().equals("Point")) {
                            JsonArray coordinates = null;
                            if (mapboxFeature.getGeometry().get("coordinates") != null) {
                                coordinates = mapboxFeature.getGeometry().get("coordinates").getAsJsonArray();
                            }
                            if (coordinates != null && coordinates.size() > 1) {
                                // GeoJSON stores positions as longitude then latitude, so index 0
                                // is the longitude.
                                longitude = coordinates.get(0).getAsDouble();//longitude
                                latitude = coordinates.get(1).getAsDouble();//latitude
                            }
                        }

                        // Every Mapbox result gets the single type 0.
                        List<Integer> types = new ArrayList<>();
                        types.add(0);

                        placeSearchResults.add(new PlaceSearchResult(
                                new Identifier(mapboxFeature.getId()),
                                PlaceSearchResult.PlaceSearchType.MAPBOX,
                                title,
                                subtitle,
                                placeName,
                                latitude,
                                longitude,
                                types,
                                null,
                                -1)
                        );
                    }

                    // All results of one response are sent together in one Bundle, so each emit
                    // replaces the whole list, never adds to it.
                    Bundle data = new Bundle();
                    data.putParcelableArrayList("KEY_PLACE_SEARCH_RESULTS", placeSearchResults);
                    eventBus.emit(7, data);
                } else {
                    L360Log.e(tag, "error while getting response from place autocomplete api " + response.errorBody() + ", on call = " + call.toString());
                }
            } else {
                L360Log.e(tag, "error while getting response from place autocomplete api " + response.errorBody() + ", on call = " + call.toString());
            }
        }

        @Override
        public void onFailure(Call<MapboxGeocodingResponse> call, Throwable t) {
            // Network and conversion failures end here and are only logged; no event is emitted.
            L360Log.e(tag, "error while getting response from place autocomplete api mapboxFeatures = null" + ", on call = " + call.toString());
        }
    };

    /**
     * Holds the query state between initialize and execute. That state lives in instance
     * fields, so one instance serves one search at a time.
     */
    static class MapboxAutocompleteApi implements PlaceSearchRequest<Callback<MapboxGeocodingResponse>> {

        private final String tag = "MapboxPlacesAutocompleteApi";
        private Context context;

        private String query;
        private LatLng location = null;
        private int resultLimit = -1;

        @Override
        public PlaceSearchRequest initialize(Context context, String query) {
            this.context = context;
            this.query = query;
            return this;
        }

        @Override
        public PlaceSearchRequest setLocation(LatLng location) {
            this.location = location;
            return this;
        }

        @Override
        public PlaceSearchRequest setLimit(int limit) {
            this.resultLimit = limit;
            return this;
        }

        @Override
        public void execute(Callback<MapboxGeocodingResponse> callback) {
            // Joined with commas into the single types parameter, as in "poi,address,place,...".
            String[] types = {"poi", "address", "place", "poi.landmark", "neighborhood", "locality", "region"};

            // A new MapboxPlaceClient, and with it a new Retrofit instance, is built for each
            // request. Proximity is formatted in Locale.US so the decimals always use a dot; with
            // no location an empty string is sent. The language comes from the first configured
            // locale, for example "en".
            new MapboxPlaceClient()
                    .getPlaceApi()
                    .searchPlace(
                            "mapbox.places",
                            query,
                            context.getString(ResourceIds.StringIds.mapbox_access_token),
                            null,
                            location != null ?
                                    String.format(
                                            Locale.US,
                                            "%s,%s",
                                            location.lng,
                                            location.lat
                                    ) : "",
                            StringUtils.join(",", types),
                            true /*enable autocomplete*/,
                            null,
                            String.valueOf(10), /*limit*/
                            ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage()

                    )
                    .enqueue(callback);
        }

        @Override
        public void reset() {
            // query is kept, but initialize overwrites it before the next execute. Because context
            // becomes null, execute must not run again until initialize has been called.
            this.context = null;
            this.location = null;
            this.resultLimit = -1;
        }
    }
}
