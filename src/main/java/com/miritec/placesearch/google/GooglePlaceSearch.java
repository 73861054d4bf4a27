/*
 * Implements PlaceSearch on the Google Places web API in two stages: search turns a typed query
 * into autocomplete predictions, and select turns one chosen prediction into full place details.
 * search first checks location permission; with it, the device's last known location biases the
 * autocomplete request to a 20000 m radius, and without it, or when the lookup fails, the request
 * goes out unbiased. Predictions arrive asynchronously and are published on the event bus as a
 * list in a Bundle, while details come back through an Observable. Both stages send the token last
 * passed to onSessionToken, so that call must come first.
 */
package com.miritec.placesearch.google;

import static com.google.maps.PlaceDetailsRequest.FieldMask.ADDRESS_COMPONENT;
import static com.google.maps.PlaceDetailsRequest.FieldMask.ADR_ADDRESS;
import static com.google.maps.PlaceDetailsRequest.FieldMask.FORMATTED_ADDRESS;
import static com.google.maps.PlaceDetailsRequest.FieldMask.GEOMETRY;
import static com.google.maps.PlaceDetailsRequest.FieldMask.ICON;
import static com.google.maps.PlaceDetailsRequest.FieldMask.ID;
import static com.google.maps.PlaceDetailsRequest.FieldMask.NAME;
import static com.google.maps.PlaceDetailsRequest.FieldMask.PERMANENTLY_CLOSED;
import static com.google.maps.PlaceDetailsRequest.FieldMask.PLACE_ID;
import static com.google.maps.PlaceDetailsRequest.FieldMask.TYPES;
import static com.google.maps.PlaceDetailsRequest.FieldMask.WEBSITE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.arch.core.util.Function;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.PlaceAutocompleteRequest;
import com.google.maps.PlacesApi;
import com.google.maps.model.AutocompletePrediction;
import com.google.maps.model.LatLng;
import com.google.maps.model.PlaceDetails;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.placesearch.PlaceSearch;
import com.miritec.placesearch.PlaceSearchRequest;
import com.miritec.placesearch.PlaceSearchResult;
import com.miritec.utils360.PermissionChecker;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends PlaceSearch, whose constructor receives the context and eventBus used below; each
 * instance keeps mutable state, the builder and the token, shared by all its calls.
 */
public class GooglePlaceSearch extends PlaceSearch {

    private final String tag = GooglePlaceSearch.class.getSimpleName();
    private final GeoApiContext apiContext;
    /**
     * Reused for every autocomplete call: fetchPredictions resets, fills and executes this one
     * object, so overlapping searches share it.
     */
    private PlaceSearchRequest<PendingResult.Callback<AutocompletePrediction[]>> requestBuilder;

    /**
     * Set only by onSessionToken and read by both fetchPredictions and fetchDetails.
     */
    private SerializedSessionToken sessionToken;
    private Function<Context, Boolean> permissionCheck;

    /**
     * @param context context used for the permission check and the location client
     * @param eventBus events intended for the activity
     * @param geoApiContext Google places api context
     * @param addressRequestBuilder all of the data for the upcoming request
     * @param permissionChecker checks if permission was given to use location
     */
    GooglePlaceSearch(Context context, EventBus eventBus, GeoApiContext geoApiContext,
                      PlaceSearchRequest<PendingResult.Callback<AutocompletePrediction[]>> addressRequestBuilder,
                      Function<Context, Boolean> permissionChecker) {
        // This constructor lets a different builder and permission function be supplied; a builder
        // that is not an AutocompleteRequestBuilder makes fetchPredictions return before sending
        // any request.
        super(context, eventBus);
        apiContext = geoApiContext;
        requestBuilder = addressRequestBuilder;
        permissionCheck = permissionChecker;
    }

    public GooglePlaceSearch(Context context, EventBus eventBus, GeoApiContext geoApiContext) {
        // Passes the same GeoApiContext to a fresh AutocompleteRequestBuilder, so autocomplete and
        // details requests use one API context.
        this(context, eventBus, geoApiContext,
                new AutocompleteRequestBuilder(geoApiContext),
                GooglePlaceSearch::hasLocationPermission);

    }

    /**
     * Checks only ACCESS_FINE_LOCATION; an app holding just coarse location is treated as having
     * no permission, so its searches run without location bias.
     */
    private static Boolean hasLocationPermission(Context context) {
        return PermissionChecker.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Returns true on every path; the predictions arrive later through the event bus, not through
     * this return value.
     */
    @SuppressLint("MissingPermission")
    boolean searchWithLocation(String searchString, FusedLocationProviderClient fusedLocationClient) {
        if (!permissionCheck.apply(context)) {
            fetchPredictions(null, searchString);
            return true;
        }

        // getLastLocation may succeed with a null location when none is known; that null is passed
        // on and fetchPredictions then skips the bias, so each outcome still sends a request.
        fusedLocationClient.getLastLocation()
                .addOnFailureListener((e) -> onLocationError(searchString, e))
                .addOnSuccessListener((l) -> onLocationReceived(searchString, l));
        return true;
    }

    private void onLocationError(String searchString, Exception e) {
        // Load predictions even if we can't get the location
        fetchPredictions(null, searchString);
    }

    private void onLocationReceived(String searchString, Location location) {
        fetchPredictions(location, searchString);
    }

    @Override
    public boolean search(String searchString) {
        return searchWithLocation(searchString, LocationServices.getFusedLocationProviderClient(context));
    }

    @Override
    public void onSessionToken(SerializedSessionToken token) {
        sessionToken = token;
    }

    private void fetchPredictions(Location location, String searchString) {
        // Clears token, location and radius from the previous search, so a search without location
        // never inherits an earlier bias; the query is replaced by initialize below.
        requestBuilder.reset();

        // The token is set after reset, because reset nulls it, and before execute, which checks
        // it is not null.
        try {
            ((AutocompleteRequestBuilder) requestBuilder).setSessionToken(sessionToken.getToken());
        } catch (ClassCastException ce) {
            // Only the autocomplete builder takes a session token; skip the request otherwise
            return;
        }

        requestBuilder.initialize(context, searchString);

        // With no location the radius stays -1, and execute then sends neither location nor
        // radius.
        if (location != null) {
            requestBuilder.setLocation(new LatLng(location.getLatitude(), location.getLongitude()))
                    .setLimit(20000); // 20 km
        }

        requestBuilder.execute(new PendingResult.Callback<AutocompletePrediction[]>() {
            @Override
            public void onResult(AutocompletePrediction[] result) {
                // An empty prediction array still yields an empty list, which is emitted like any
                // other result.
                ArrayList<PlaceSearchResult> results = new ArrayList<>();
                for (AutocompletePrediction prediction : result) {
                    // Predictions carry no coordinates here, so latitude and longitude are 0.0;
                    // select fetches the real position by placeId.
                    results.add(new PlaceSearchResult(
                            new Identifier(prediction.placeId),
                            PlaceSearchResult.PlaceSearchType.GOOGLE,
                            prediction.structuredFormatting.mainText,
                            prediction.structuredFormatting.secondaryText,
                            0.0,
                            0.0));
                }
                Bundle extras = new Bundle();
                extras.putParcelableArrayList("KEY_PLACE_SEARCH_RESULTS", results);
                // Listeners must read the list under KEY_PLACE_SEARCH_RESULTS from an event with
                // code 7.
                eventBus.emit(7, extras);
            }

            @Override
            public void onFailure(Throwable e) {
                // A failure is only logged; no event is emitted, so listeners receive nothing for
                // this search.
                L360Log.logError(tag,
                        "error while getting response from place autocomplete api",
                        e);
            }
        });
    }

    /**
     * Reuses the session token from the autocomplete stage and asks only for the listed fields.
     */
    private void fetchDetails(PlaceSearchResult prediction, ObservableEmitter<PlaceSearchResult> emitter) throws Exception {
        PlacesApi.placeDetails(apiContext, prediction.getId().toString())
                .fields(ADDRESS_COMPONENT,
                        ADR_ADDRESS,
                        FORMATTED_ADDRESS,
                        GEOMETRY,
                        ICON,
                        ID,
                        NAME,
                        PERMANENTLY_CLOSED,
                        WEBSITE,
                        PLACE_ID,
                        TYPES)
                .sessionToken(sessionToken.getToken())
                .setCallback(new PendingResult.Callback() {

                    @Override
                    public void onResult(Object o) {
                        // The raw Callback is untyped, so the result is cast to PlaceDetails.
                        PlaceDetails result = (PlaceDetails) o;
                        handleDetails(result);
                    }

                    public void handleDetails(PlaceDetails result) {
                        // A missing location gives 0 for both coordinates, so a result at 0,0 can
                        // mean no location came back.
                        double lat = result.geometry.location == null ? 0 : result.geometry.location.lat;
                        double lng = result.geometry.location == null ? 0 : result.geometry.location.lng;
                        String url = result.website == null ? null : result.website.toString();
                        String address = result.formattedAddress;
                        String name = result.name;
                        // Each type is stored as its enum ordinal, so the number depends on the
                        // enum's declaration order; a place whose first type is the third constant
                        // gets 2 at index 0.
                        List<Integer> types = new ArrayList<>();
                        for (int i = 0; i < result.types.length; i++) {
                            types.add(result.types[i].ordinal());
                        }
                        // A missing priceLevel becomes -1; otherwise its ordinal is stored.
                        PlaceSearchResult detailResult = new PlaceSearchResult(
                                new Identifier(result.placeId),
                                PlaceSearchResult.PlaceSearchType.GOOGLE,
                                name,
                                address,
                                lat,
                                lng,
                                types,
                                url,
                                result.priceLevel == null ? -1 : result.priceLevel.ordinal());
                        // One item followed by completion, so subscribers see a single-value
                        // stream.
                        emitter.onNext(detailResult);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        L360Log.logError(tag,
                                "error while getting response from place details api",
                                e);
                        // The caught throwable is only logged; subscribers receive a new Exception
                        // with the message No results.
                        emitter.onError(new Exception("No results"));

                    }
                });
    }

    @Override
    public Observable<PlaceSearchResult> select(PlaceSearchResult prediction) {
        // Observable.create defers the work, so no details request is sent until something
        // subscribes, and each subscription sends its own request.
        return Observable.create((ObservableOnSubscribe<PlaceSearchResult>) emitter -> {
            fetchDetails(prediction, emitter);
        });
    }

    /**
     * Holds one autocomplete request's query, token, optional location and optional radius; each
     * setter returns this so calls chain, as setLocation and setLimit do in fetchPredictions.
     */
    static class AutocompleteRequestBuilder implements PlaceSearchRequest<PendingResult.Callback<AutocompletePrediction[]>> {

        private GeoApiContext apiContext;
        private String query;
        private PlaceAutocompleteRequest.SessionToken sessionToken = null;
        private LatLng location = null;
        /**
         * -1 means no radius; execute sends a radius only when it differs from -1.
         */
        private int radius = -1;

        public AutocompleteRequestBuilder(GeoApiContext geoApiContext) {
            apiContext = geoApiContext;
        }

        @Override
        public PlaceSearchRequest initialize(Context context, String query) {
            this.query = query;
            return this;
        }

        @Override
        public PlaceSearchRequest setLocation(LatLng location) {
            this.location = location;
            return this;
        }

        @Override
        public PlaceSearchRequest setLimit(int meters) {
            radius = meters;
            return this;
        }

        @Override
        public void execute(PendingResult.Callback<AutocompletePrediction[]> callback) {
            // The token must have been set after the last reset, since reset nulls it.
            Preconditions.checkNotNull(apiContext);
            Preconditions.checkNotNull(sessionToken);
            PlaceAutocompleteRequest apiRequest = PlacesApi.placeAutocomplete(apiContext, query, sessionToken);
            if (location != null) {
                apiRequest.location(location);
            }
            if (radius != -1) {
                apiRequest.radius(radius);
            }
            // setCallback sends the request asynchronously and returns at once; results reach the
            // callback, not this method.
            apiRequest.setCallback(callback);
        }

        public void setSessionToken(PlaceAutocompleteRequest.SessionToken sessionToken) {
            this.sessionToken = sessionToken;
        }

        @Override
        public void reset() {
            // query is left as it is; initialize replaces it before the next execute in
            // fetchPredictions.
            sessionToken = null;
            location = null;
            radius = -1;
        }
    }

}
