/*
 * Keeps the device's geofences in step with a list of places that arrives by intent, and persists
 * what was registered in a file. Each place becomes two circular geofences: an inner one 20 m
 * smaller and an outer one 80 m larger, both reporting enter and exit to LocationReceiver
 * broadcasts. onStartCommand diffs the incoming places against the stored ones, then adds and
 * removes. Each step runs at once if the GoogleApiClient is connected; otherwise a flag defers it
 * to onConnected. Success callbacks fold the shared diff into the stored file, and an empty
 * incoming list shuts the service down.
 */
package com.miritec.android.location.geofence;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.miritec.android.core.models.gson.LocationPutResponse;
import com.miritec.android.core.models.gson.LocationPutResponse.Place;
import com.miritec.android.location.recievers.LocationReceiver;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.Logger;
import com.miritec.utils360.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started service that owns a GoogleApiClient for geofencing and tracks which requests wait on a
 * connection.
 */
public class LocalGeofenceService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * SharedPreferences key for the time of the last re-registration made when the place list had
     * not changed.
     */
    private static final String PREF_LOCAL_GEOFENCING_UPDATE_TIME = "PREF_LOCAL_GEOFENCING_UPDATE_TIME";
    private static final String PREFERENCES_NAME = "LocalGeofencesPref.xml";

    // six hours
    private static final int UPDATE_INTERVAL_MS = 21600000;

    /**
     * Each action suffix is appended to the package name, and onStartCommand matches it with
     * endsWith.
     */
    private static final String ACTION_SUFFIX_FORCE_UPDATE_GEOFENCES = ".LocalGeofenceService.ACTION_FORCE_UPDATE_GEOFENCES";

    private static final String ACTION_SUFFIX_UPDATE_GEOFENCES = ".LocalGeofenceService.ACTION_UPDATE_GEOFENCES";

    private static final String ACTION_SUFFIX_DISCONNECT_SERVICE = ".LocalGeofenceService.ACTION_DISCONNECT_SERVICE";

    /**
     * Extra key carrying a parcelable LocationPutResponse with the platform's place list.
     */
    private static final String EXTRA_PLATFORM_GEOFENCE_LIST = "EXTRA_PLATFORM_GEOFENCE_LIST";

    /**
     * Name under which FileUtils reads, writes and deletes the persisted LocationPutResponse.
     */
    private static final String LOCAL_GEOFENCES_KEY = "location.LocationData.localGeofences";

    private static final String TAG = LocalGeofenceService.class.getSimpleName();

    /**
     * Inner radius is the place radius minus 20 and outer is plus 80. For example, radius "100"
     * gives 80 and 180, while radius "15" gives no inner fence at all.
     */
    private static final int RADIUS_OFFSET = 20;
    private static final int RADIUS_OFFSET_OUTER = 4 * RADIUS_OFFSET;
    /**
     * Request ids are place id plus suffix, so removing a place by id means removing both suffixed
     * ids.
     */
    private static final String SUFFIX_INNER = "_INNER";
    private static final String SUFFIX_OUTER = "_OUTER";

    /**
     * Result of comparing stored and incoming places. A place whose position or radius changed
     * appears only in added, and is re-added under the same ids.
     */
    private static class PlaceDiff {
        public List<Place> added;
        public List<Place> removed;

        PlaceDiff(List<Place> added, List<Place> removed) {
            this.added = added;
            this.removed = removed;
        }
    }
    /**
     * Built and connected in onCreate; every geofencing call below needs it connected.
     */
    private GoogleApiClient client;
    /**
     * Broadcast targets for outer and inner fences, created lazily in addPlaces and nulled after
     * shutdown or a forced update.
     */
    private PendingIntent outerIntent;
    private PendingIntent innerIntent;
    /**
     * Intent whose geofences are all to be removed by unregisterGeofences; an older, different one
     * is moved to queuedRemoveIntents rather than lost.
     */
    private PendingIntent removeIntent;
    /**
     * Lists consumed by unregisterGeofences and registerGeofences; a newer call replaces a list
     * not yet processed.
     */
    private List<LocationPutResponse.Place> pendingRemoves;
    private List<LocationPutResponse.Place> pendingAdds;
    /**
     * Set when work was requested while disconnected; onConnected runs removals, then additions,
     * then the stop.
     */
    private boolean addPending;
    private boolean removePending;
    private boolean stopPending;
    private final List<PendingIntent> queuedRemoveIntents = new ArrayList<>();

    private ResultCallback addCallback;
    private ResultCallback removeCallback;

    /**
     * Called only from diffOrStop, where newPlaces is non-empty. Example: old [A(1,2,100), B] and
     * new [A(1,2,150), C] give added [A, C] and removed [B].
     */
    private PlaceDiff computeDiff(List<Place> oldPlaces, List<Place> newPlaces ) {
        List<Place> added = new ArrayList<>();
        List<Place> removed = new ArrayList<>();
        if ((newPlaces == null || newPlaces.size() == 0 )
                && oldPlaces != null ) {
            return new PlaceDiff(added, oldPlaces);
        } else if (
                (oldPlaces == null || oldPlaces.size() == 0)
                        && newPlaces != null ) {
            return new PlaceDiff(newPlaces, removed );
        } else {
            Map<String,Place> oldPlacesMap = new HashMap<>();
            for( Place place : oldPlaces )  {
                oldPlacesMap.put(place.id, place);
            }
            for( Place newPlace : newPlaces ) {
                if (oldPlacesMap.containsKey(newPlace.id)) {
                    Place oldPlace = oldPlacesMap.get(newPlace.id);
                    // Coordinates and radius are compared as strings, so "1.0" against "1" counts
                    // as a change and re-adds the place.
                    if (!newPlace.latitude.equals(oldPlace.latitude) ||
                            !newPlace.longitude.equals(oldPlace.longitude) ||
                            !newPlace.radius.equals(oldPlace.radius) ) {
                        added.add(newPlace);
                    }
                    // Dropping matched ids leaves in the map only old places missing from the new
                    // list, which become removals.
                    oldPlacesMap.remove(newPlace.id);
                } else {
                    added.add(newPlace);
                }
            }
            if ( oldPlacesMap.size() > 0 )
                removed.addAll(oldPlacesMap.values());
            return new PlaceDiff(added,removed);
        }
    }

    /**
     * Removes by id for pendingRemoves, then removes everything registered under removeIntent and
     * each queued intent. Only the id-based call reports to removeCallback, so only it triggers
     * mergeRemoved.
     */
    private void unregisterGeofences() {

        List<String> list = new ArrayList<String>();
        if (pendingRemoves != null) {
            for (LocationPutResponse.Place place : pendingRemoves) {
                list.add(place.id + SUFFIX_OUTER);
                list.add(place.id + SUFFIX_INNER);
            }
            if (list.size() > 0) {
                PendingResult pendingResult = LocationServices.GeofencingApi.removeGeofences(client, list);
                pendingResult.setResultCallback(removeCallback);
            }
        }
        if (removeIntent != null) {
            LocationServices.GeofencingApi.removeGeofences(client, removeIntent);
            // Cancelling after removal means a later getBroadcast with the same action yields a
            // new PendingIntent instead of this one.
            removeIntent.cancel();
            removeIntent = null;
       }
        for (PendingIntent queued : queuedRemoveIntents) {
            LocationServices.GeofencingApi.removeGeofences(client, queued);
            queued.cancel();
        }
        queuedRemoveIntents.clear();
    }

    /**
     * Needs location permission and a last known location; without either it returns quietly and
     * pendingAdds stay unregistered.
     */
    private void registerGeofences(){
        if (!AndroidUtils.isLocationPermissionGranted(this))
            return;
        Location location = LocationServices.FusedLocationApi.getLastLocation(client);
        if( location == null ) {
            Logger.log(TAG, "ERROR: Unable to get current location");
            return;
        }
        List<Geofence> insideList = new ArrayList<>();
        List<Geofence> outsideList = new ArrayList<>();
        for( Place place : pendingAdds) {

            double lat = Double.parseDouble(place.latitude);
            double lon = Double.parseDouble(place.longitude);
            String insideId = place.id + SUFFIX_INNER;
            // An inner fence is skipped when the place radius is 20 or less, but the outer fence
            // is always built.
            float radius = Float.parseFloat(place.radius) - RADIUS_OFFSET;
            if( radius > 0 ) {
                insideList.add(new Geofence.Builder()
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setCircularRegion(lat, lon, radius)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setRequestId(insideId)
                        .build()
                );
            }
            String outsideId = place.id + SUFFIX_OUTER;
            radius = Float.parseFloat(place.radius) + RADIUS_OFFSET_OUTER;
            outsideList.add(new Geofence.Builder()
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setCircularRegion(lat, lon, radius)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                            Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setRequestId(outsideId)
                    .build()
            );
        }
        // INITIAL_TRIGGER_ENTER fires enter at once if the device is already inside. Both requests
        // report to addCallback, so mergeAdded can run twice per batch; because it replaces by id,
        // a repeat with the same diff stores the same list.
        if( !insideList.isEmpty() ) {
            GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                    .addGeofences(insideList)
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).build();
            PendingResult pendingResult = LocationServices.GeofencingApi.addGeofences(client, geofencingRequest, innerIntent);
            pendingResult.setResultCallback(addCallback);
        }
        if( !outsideList.isEmpty() ) {

            GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                    .addGeofences(outsideList)
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).build();
            PendingResult pendingResult = LocationServices.GeofencingApi.addGeofences(client, geofencingRequest, outerIntent);
            pendingResult.setResultCallback(addCallback);
        }
    }

    /**
     * A null return tells the caller that shutdown has already begun because no places arrived.
     */
    private PlaceDiff diffOrStop(List<Place> oldPlaces, List<Place> newPlaces) {
        if (newPlaces != null && newPlaces.size()!=0) {
            return computeDiff(oldPlaces,newPlaces);
        } else {
            shutdown();
            return null;
        }

    }

    /**
     * Creates the broadcast intents if shutdown or a forced update cleared them, then registers
     * now or defers until connected.
     */
    private void addPlaces(List<LocationPutResponse.Place> places) {
        if (places == null || places.size()==0)
            return;
        if (innerIntent==null) innerIntent = createInnerIntent();
        if (outerIntent==null) outerIntent = createOuterIntent();
        for (LocationPutResponse.Place place: places) {
            String message = "Place id = " + place.id;
        }
        AppLog.log(this, TAG, "Adding Geofences: " + places.toString());

        pendingAdds = places;
        if( client != null && client.isConnected()) {
            addPending = false;
            registerGeofences();
        } else {
            addPending = true;
            client.connect();
        }
    }

    /**
     * Inner and outer intents share request code 0 but differ by action, so they stay two distinct
     * PendingIntents.
     */
    private PendingIntent createInnerIntent() {
        Intent intent = ActionIntentFactory.createIntent(this, ".geofence.INNER_GEOFENCE");
        intent.setClass(this, LocationReceiver.class);
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createOuterIntent() {
        Intent intent = ActionIntentFactory.createIntent(this, ".geofence.OUTER_GEOFENCE");
        intent.setClass(this, LocationReceiver.class);
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Records the places for id-based removal, replacing any earlier list not yet processed, and
     * runs or defers the removal.
     */
    private void removePlaces(List<LocationPutResponse.Place> places) {
        if (places == null || places.size()==0) return;
        for (LocationPutResponse.Place place: places) {
            String message = "Place id = " + place.id;
        }

        AppLog.log(this, TAG, "Removing Geofences : "+places.toString());
        pendingRemoves = places;
        if( client != null && client.isConnected()) {
            removePending = false;
            unregisterGeofences();
        } else {
            removePending = true;
            client.connect();
        }

    }
    /**
     * When shutdown passes the inner then the outer intent, the inner becomes removeIntent, and
     * then the outer's arrival moves it to the queue, so both get removed.
     */
    private void removeByIntent(PendingIntent intent) {

        if( intent == null )
            return;
        if (removeIntent != null && removeIntent != intent)
            queuedRemoveIntents.add(removeIntent);
        removeIntent = intent;
        if( client != null && client.isConnected()) {
            removePending = false;
            unregisterGeofences();
        } else {
            removePending = true;
            client.connect();
        }

    }

    /**
     * Removes every geofence under both intents, clears the stored places and stops. If
     * disconnected, stopPending makes onConnected stop after the removal it runs first.
     */
    private void shutdown() {

        if (innerIntent == null)
            innerIntent = createInnerIntent();
        removeByIntent(innerIntent);
        innerIntent = null;
        if( outerIntent == null)
            outerIntent = createOuterIntent();

        removeByIntent(outerIntent);
        outerIntent = null;

        // With no stored file, the next update treats every incoming place as added.
        FileUtils.deleteFile(this, LOCAL_GEOFENCES_KEY);
        if( client != null && client.isConnected()) {
            client.disconnect();
            stopSelf();
        } else {
            stopPending = true;
        }
    }

    /**
     * The result callbacks are assigned here, before any onStartCommand or onConnected can issue a
     * request that uses them.
     */
    @Override
    public void onCreate() {
        client = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        client.connect();
        addCallback = new ResultCallback() {
            @Override
            public void onResult(Result result) {
                String message;
                // On success the shared diff's added places are merged into the stored file; on
                // failure the file is left as it was.
                if (result.getStatus().isSuccess()) {
                    message = "Successfully created GEOFENCES";
                    mergeAdded();
                } else {
                    message = "Failed to create GEOFENCES";
                }
                AppLog.log(LocalGeofenceService.this, TAG, message);
            }
        };
        removeCallback = new ResultCallback() {
            @Override
            public void onResult(Result result) {
                String message;
                if (result.getStatus().isSuccess()) {
                    message = "Successfully removed GEOFENCES";
                    mergeRemoved();
                } else {
                    message = "Failed to remove GEOFENCES";
                }
                AppLog.log(LocalGeofenceService.this, TAG, message);
            }
        };

    }

    /**
     * Reads the diff field, not pendingAdds. If nothing is stored, the added list is written as
     * is; otherwise entries are replaced by id or appended, so stored [A, B] with added [A', C]
     * becomes [A', B, C].
     */
    private void mergeAdded() {
        if (diff == null || diff.added == null) return;
        List<Place> places = diff.added;
        List<Place> combined = loadStoredPlaces();
        boolean found;

        if (combined == null  || combined.size()==0) {
            storePlaces(new LocationPutResponse(places));
        } else {
            for (Place place : places) {
                found = false;

                for (int j = 0; j < combined.size(); j++) {
                    if (place.id.equals(combined.get(j).id)) {
                        combined.set(j, place);
                        found = true;
                    }
                }
                if (!found)
                    combined.add(place);
            }
            storePlaces(new LocationPutResponse(combined));
        }
    }

    /**
     * Deletes stored entries whose ids appear in the diff's removed list, so stored [A, B, C] with
     * removed [B] becomes [A, C].
     */
    private void mergeRemoved() {
        if (diff == null || diff.removed == null) return;
        List<Place> places = diff.removed;
        List<Place> combined = loadStoredPlaces();
        if( combined == null || combined.size() == 0)
            return;
        for (Place place : places) {
            for (int j = 0; j < combined.size(); j++) {
                if (place.id.equals(combined.get(j).id)) {
                    combined.remove(j);
                }
            }
        }
        // storePlaces ignores an empty list, so the file must be deleted here or the old contents
        // would remain.
        if (combined.isEmpty())
            FileUtils.deleteFile(this, LOCAL_GEOFENCES_KEY);
        else
            storePlaces(new LocationPutResponse(combined));

    }

    /**
     * Rewrites the whole file, deleting and then writing; a null or empty list leaves the file
     * untouched.
     */
    private void storePlaces(LocationPutResponse response) {
        if (response == null || response.places==null || response.places.isEmpty())
            return;
        FileUtils.deleteFile(this, LOCAL_GEOFENCES_KEY);
        FileUtils.writeObject(this, LOCAL_GEOFENCES_KEY, response);
    }

    /**
     * Returns null when readObject yields no response; callers treat that like an empty list.
     */
    private List<LocationPutResponse.Place> loadStoredPlaces() {
        LocationPutResponse response = (LocationPutResponse) FileUtils.readObject(this, LOCAL_GEOFENCES_KEY,
                LocationPutResponse.class);
        if (response != null)
            return response.places;
        else
            return null;
    }

    /**
     * Overwritten by each update action, so a callback from an earlier request reads whichever
     * diff is current when it fires.
     */
    private PlaceDiff diff;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent that is null or has no action is ignored, and START_NOT_STICKY keeps the
        // system from restarting the service with a null intent.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }

        if (intent.getAction().endsWith(ACTION_SUFFIX_UPDATE_GEOFENCES)) {
            List<Place> oldPlaces = loadStoredPlaces();
            List<Place> newPlaces = new ArrayList<>();
            LocationPutResponse locationPutResponse = intent.getParcelableExtra(EXTRA_PLATFORM_GEOFENCE_LIST);
            // A missing extra leaves newPlaces empty, which makes diffOrStop shut the service
            // down.
            if (locationPutResponse!=null && locationPutResponse.places!=null)
                newPlaces = locationPutResponse.places;
            diff = diffOrStop(oldPlaces, newPlaces);
            SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            // Covers both a shutdown, where diff is null, and no change. The inner check on
            // newPlaces keeps the shutdown case from re-registering.
            if( diff == null || (diff.added.size() <= 0 && diff.removed.size() <= 0)) {
                // Without changes, re-register at most once per update interval
                if (newPlaces != null && newPlaces.size() > 0) {
                    // Example: a stored time of 1,000,000 means re-registration happens only once
                    // the current time exceeds 22,600,000.
                    long lastUpdateTime = preferences.getLong(PREF_LOCAL_GEOFENCING_UPDATE_TIME, 0L);
                    long currentTime = System.currentTimeMillis();
                    if (currentTime > (lastUpdateTime + UPDATE_INTERVAL_MS)) {
                        // Re-adds the full list under the same request ids. The diff's added list
                        // is empty here, so the success callback leaves the stored file unchanged.
                        addPlaces(newPlaces);
                        preferences.edit().putLong(PREF_LOCAL_GEOFENCING_UPDATE_TIME, currentTime).apply();
                    }
                }

            } else {
                // Adds run before removes here, but if both are deferred, onConnected runs the
                // removal first.
                if( diff!=null ) {
                    addPlaces(diff.added);
                    removePlaces(diff.removed);
                }
            }

        } else if (intent.getAction().endsWith(ACTION_SUFFIX_FORCE_UPDATE_GEOFENCES)) {
            // A forced update removes the stored places by id and re-adds the same list. It does
            // not recompute the diff, so the merge callbacks use the last update's diff.
            List<LocationPutResponse.Place> oldPlaces = loadStoredPlaces();
            removePlaces(oldPlaces);
            // Clearing both intents makes addPlaces build them again through createInnerIntent and
            // createOuterIntent.
            innerIntent = null;
            outerIntent = null;
            if (oldPlaces != null && oldPlaces.size() > 0) {
                addPlaces(oldPlaces);
                SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                // Restarts the six-hour throttle window used by the no-change path.
                preferences.edit().putLong(PREF_LOCAL_GEOFENCING_UPDATE_TIME, System.currentTimeMillis()).apply();
            }
        } else if (intent.getAction().endsWith(ACTION_SUFFIX_DISCONNECT_SERVICE)) {
            shutdown();
        }
        return START_NOT_STICKY;
    }

    /**
     * The service is start-only and cannot be bound.
     */
    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Listeners are unregistered before disconnecting so no connection callback reaches a
     * destroyed service.
     */
    @Override
    public void onDestroy() {
        if (client != null) {
            client.unregisterConnectionCallbacks(this);
            client.unregisterConnectionFailedListener(this);
            client.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Starts the service with the update action; the service's package prefix makes the action
     * match through endsWith.
     */
    public static void sendUpdate(Context context, LocationPutResponse locationPutResponse) {
        Intent intent = new Intent(context, LocalGeofenceService.class);
        intent.putExtra(EXTRA_PLATFORM_GEOFENCE_LIST, locationPutResponse);
        intent.setAction(context.getPackageName() + ACTION_SUFFIX_UPDATE_GEOFENCES);
        context.startService(intent);
    }

    /**
     * Triggers shutdown, which removes all geofences and the stored places.
     */
    public static void sendDisconnect(Context context) {
        Intent intent = new Intent(context, LocalGeofenceService.class);
        intent.setAction(context.getPackageName() + ACTION_SUFFIX_DISCONNECT_SERVICE);
        context.startService(intent);
    }

    /**
     * The order matters: removals run before additions, and the stop comes last so a shutdown
     * issued while disconnected still removes geofences first.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if( removePending ) {
            removePending = false;
            unregisterGeofences();
        }
        if( addPending ) {
            addPending = false;
            registerGeofences();
        }
        if( stopPending ) {
            stopPending = false;
            client.disconnect();
            stopSelf();
        }

    }

    /**
     * Suspension is ignored, and the pending flags stay set until the next onConnected.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only a pending stop is acted on here; pending adds and removes remain flagged and are never
     * run unless a later connection succeeds.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if( stopPending ) {
            stopPending = false;
            stopSelf();
        }
    }
}
