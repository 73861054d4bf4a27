package com.miritec.android.places;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.miritec.android.places.data.models.PlaceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers that split, merge and fetch place lists. Methods that connect or wait on Google
 * Play services block the calling thread.
 */
public class PlaceUtils2 {

    /**
     * Returns null for a null cursor. Otherwise both lists are non-null and may be empty. Rows for
     * which PlaceInfo.fromCursor returns null are skipped.
     */
    static SplitPlaces splitCursorPlaces(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        List<PlaceInfo> geofences = new ArrayList<PlaceInfo>();
        List<PlaceInfo> userPlaces = new ArrayList<PlaceInfo>();

        // Rewinds to before the first row, so every row is read even if the cursor was already
        // moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            PlaceInfo placeInfo = PlaceInfo.fromCursor(cursor);
            if (placeInfo != null) {
                // TextUtils.equals accepts null, so a place with a null source goes to userPlaces.
                if (TextUtils.equals("l", placeInfo.getSource())) {
                    geofences.add(placeInfo);
                } else {
                    userPlaces.add(placeInfo);
                }
            }
        }

        return new SplitPlaces(geofences, userPlaces);
    }

    /**
     * Merges two lists of places and eliminates duplicates.
     * @param newPlaces The new places to be merged with the existing places.
     * @param existingPlaces The baseline set of places to be merged with.
     * @return The existing places followed by the new places that are not duplicates, together
     * with the new places that were found to be duplicates.
     */
    static MergedPlaces mergePlaces(List<PlaceInfo> newPlaces, List<PlaceInfo> existingPlaces) {
        ArrayList<PlaceInfo> output = new ArrayList<PlaceInfo>();
        ArrayList<PlaceInfo> duplicates = new ArrayList<PlaceInfo>();

        // Add an place from the new list if it is not a duplicate
        // of an place that already exists.
        Map<String, Integer> existingNameIndex = new HashMap<String, Integer>();

        if (existingPlaces != null) {
            // Build a map of places that exist at the moment.
            for (int i=0; i<existingPlaces.size(); i++) {
                PlaceInfo place = existingPlaces.get(i);
                // A repeated name keeps the index of its last occurrence, so only that place is
                // compared against new places.
                existingNameIndex.put(place.getName(), i);
            }

            // Assume existing names are all unique.
            output.addAll(existingPlaces);
        }

        if (newPlaces != null) {
            // With no existing places, every new place is appended without checks and duplicates
            // stays empty. Names are never compared among the new places themselves.
            if (existingPlaces != null && existingPlaces.size() > 0) {
                for (PlaceInfo newPlace : newPlaces) {
                    Integer duplicateIndex = existingNameIndex.get(newPlace.getName());
                    if (duplicateIndex != null) {
                        PlaceInfo duplicatePlace = existingPlaces.get(duplicateIndex);
                        // An existing place whose name matches must have a non-null source here.
                        if (duplicatePlace.getSource().equals("g")) {
                            // Drop a new place whose name matches an existing place of source "g".
                            continue;
                        } else if (duplicatePlace.getSource().equals("f")
                                && newPlace.distanceTo(duplicatePlace) <= 50) {
                            // A same-named existing place of source "f" within 50 meters
                            // marks the new place as a duplicate.
                            duplicates.add(newPlace);
                            continue;
                        }
                    }
                    // Also reached when the matching "f" place is more than 50 meters away, or its
                    // source is neither "g" nor "f". Example: existing [A(g), B(f)], new [A, B 30
                    // m away, C] gives combined [A, B, C] and duplicates [new B].
                    output.add(newPlace);
                }
            } else {
                output.addAll(newPlaces);
            }
        }

        // Both lists are always non-null, as the MergedPlaces constructor requires.
        return new MergedPlaces(output, duplicates);
    }

    /**
     * Fetch the nearby places from google.
     * @return the nearby places, or null if the client could not connect.
     */
    static List<PlaceInfo> fetchNearbyPlaces(Context context) {
        // The timeout period for connecting to GoogleApiClient.
        final long CONNECT_TIMEOUT_SECONDS = 10;

        // The callbacks do nothing because connecting is done by blockingConnect below.
        GoogleApiClient.ConnectionCallbacks connectionCallbacks =
                new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                };

        GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
                new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                };

        GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();

        // If the connection is still not done, we will block and wait for the timeout.
        if (!client.isConnected()) {
            // Blocks the calling thread for up to 10 seconds, so this must not run on the main
            // thread.
            client.blockingConnect(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }

        // Null means the connection failed. An empty list means the client connected but found no
        // places.
        if (client.isConnected()) {
            return PlaceUtils2.fetchCurrentPlaces(client);
        } else {
            return null;
        }
    }

    /**
     * Calls google play services to fetch nearby places synchronously.
     */
    private static List<PlaceInfo> fetchCurrentPlaces(GoogleApiClient googleApiClient) {
        // A null filter leaves the returned places unrestricted.
        PendingResult<PlaceLikelihoodBuffer> currentPlace =
                Places.PlaceDetectionApi.getCurrentPlace(googleApiClient, null);

        List<PlaceInfo> places = new ArrayList<PlaceInfo>();

        // Waits with no timeout.
        PlaceLikelihoodBuffer likelyPlaces = currentPlace.await();
        for (PlaceLikelihood likelihood : likelyPlaces) {
            Place place = likelihood.getPlace();
            // Each entry is read before release(). After release the buffer's items must not be
            // used.
            places.add(new PlaceInfo(place));
        }
        likelyPlaces.release();

        return places;
    }

    static class SplitPlaces {
        final List<PlaceInfo> geofences;
        final List<PlaceInfo> checkInPlaces;

        /**
         * Both lists must be non-null. They are wrapped, not copied, so later changes through the
         * caller's references stay visible.
         */
        SplitPlaces(List<PlaceInfo> geofences, List<PlaceInfo> checkInPlaces) {
            if (geofences == null) {
                throw new IllegalArgumentException("geofences List cannot be null");
            }

            if (checkInPlaces == null) {
                throw new IllegalArgumentException("checkInPlaces List cannot be null");
            }

            this.geofences = Collections.unmodifiableList(geofences);
            this.checkInPlaces = Collections.unmodifiableList(checkInPlaces);
        }
    }

    /**
     * Contains a list of duplicates as a result of merging a list of places with other.
     */
    static class MergedPlaces {
        final List<PlaceInfo> combined;
        final List<PlaceInfo> duplicates;

        /**
         * Both lists must be non-null. They are stored as read-only views of the given lists.
         */
        MergedPlaces(List<PlaceInfo> combined, List<PlaceInfo> duplicates) {
            if (combined == null) {
                throw new IllegalArgumentException("combined List cannot be null");
            }

            if (duplicates == null) {
                throw new IllegalArgumentException("duplicates List cannot be null");
            }

            this.combined = Collections.unmodifiableList(combined);
            this.duplicates = Collections.unmodifiableList(duplicates);
        }
    }
}
