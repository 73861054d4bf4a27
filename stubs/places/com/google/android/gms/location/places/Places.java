// Stand-in for the legacy Places API entry point (com.google.android.gms.location.places.Places): the APIs are answered on the device with the platform Geocoder (autocomplete by address, current place by the last known location).
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

    private static final int MAX_RESULTS = 5;

    private static final Api.ClientKey<PlacesClient> GEO_DATA_KEY = new Api.ClientKey<>();
    private static final Api.ClientKey<PlacesClient> PLACE_DETECTION_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions> BUILDER =
            new Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlacesClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                Api.ApiOptions.NoOptions options,
                                                GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new PlacesClient();
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API =
            new Api<>("Places.GEO_DATA_API", BUILDER, GEO_DATA_KEY);
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API =
            new Api<>("Places.PLACE_DETECTION_API", BUILDER, PLACE_DETECTION_KEY);

    /**
     * Answers with at most five platform Geocoder addresses rather than from the Places service;
     * the filter is ignored, and the bounds only narrow the geocode search.
     */
    public static final GeoDataApi GeoDataApi = (client, query, bounds, filter) -> {
        final Context context = client.getContext();
        return new PlacesPendingResult<>(() -> {
            List<AutocompletePrediction> items = new ArrayList<>();
            for (Address a : geocodeByName(context, query, bounds)) {
                items.add(new GeocodedPlace(a, 0f, query));
            }
            return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, items);
        }, new AutocompletePredictionBuffer(new Status(CommonStatusCodes.ERROR),
                Collections.<AutocompletePrediction>emptyList()));
    };

    public static final PlaceDetectionApi PlaceDetectionApi = (client, filter) -> {
        final Context context = client.getContext();
        return new PlacesPendingResult<>(() -> {
            Location location = lastKnownLocation(context);
            if (location == null) {
                // Gives an error status when no provider has a last known location, since no fresh
                // fix is requested.
                return new PlaceLikelihoodBuffer(new Status(CommonStatusCodes.ERROR),
                        Collections.<PlaceLikelihood>emptyList());
            }
            List<Address> addresses = Geocoder.isPresent()
                    ? new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), MAX_RESULTS)
                    : null;
            List<PlaceLikelihood> items = new ArrayList<>();
            if (addresses != null) {
                for (Address a : addresses) {
                    // Likelihood is split evenly rather than scored as real Places does, so four
                    // addresses get 1/4 = 0.25 each.
                    items.add(new GeocodedPlace(a, 1f / addresses.size(), null));
                }
            }
            return new PlaceLikelihoodBuffer(Status.RESULT_SUCCESS, items);
        }, new PlaceLikelihoodBuffer(new Status(CommonStatusCodes.ERROR), Collections.<PlaceLikelihood>emptyList()));
    };

    private Places() {
    }

    private static List<Address> geocodeByName(Context context, String query, LatLngBounds bounds) throws Exception {
        if (query == null || query.trim().length() == 0 || !Geocoder.isPresent()) {
            return Collections.emptyList();
        }
        Geocoder geocoder = new Geocoder(context);
        List<Address> found = bounds == null
                ? geocoder.getFromLocationName(query, MAX_RESULTS)
                : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude,
                bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
        return found == null ? Collections.<Address>emptyList() : found;
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }
}
