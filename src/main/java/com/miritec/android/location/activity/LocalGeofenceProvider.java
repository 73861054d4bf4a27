/*
 * Keeps the device's registered geofences in step with a list of places fetched from the platform,
 * and does its work on its own looper thread. Send results from listenForPlaces start a platform
 * fetch once six hours have passed since the last successful one, and a sync-places intent from
 * listenForIntents forces a fetch. Feature-flag and boot intents instead re-register the places
 * stored on disk. A fetched list is compared with the stored copy, so only new, changed or dropped
 * places reach the GeofencingClient, and the copy is rewritten only when that work reports
 * success. Each place maps to an inner and an outer geofence whose request IDs are the place id
 * plus a suffix, and both timestamps are mirrored in shared preferences so they survive restarts.
 */
package com.miritec.android.location.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.miritec.android.core.models.gson.LocationPutResponse;
import com.miritec.android.location.LooperThread;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.network.LocationApiPlatform;
import com.miritec.android.location.network.SendResult;
import com.miritec.android.location.recievers.LocationReceiver;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.FileUtils;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subscriptions and fetches are handled on the looper this thread owns. Errors from the two
 * listened streams are turned into text and re-emitted rather than thrown.
 */
public class LocalGeofenceProvider extends LooperThread {
    /**
     * Held so that a second listen call, or quitThread, can drop the earlier subscription.
     */
    private Disposable placesDisposable;
    private Disposable intentsDisposable;
    private LocationApiPlatform locationApiPlatform;
    /**
     * Error text goes out through these subjects. A PublishSubject replays nothing, so a message
     * sent before a caller subscribes to the returned observable is lost.
     */
    private PublishSubject<String> placesErrors = PublishSubject.create();
    private PublishSubject<String> intentErrors = PublishSubject.create();
    private GeofencingClient geofencingClient;
    /**
     * Wall-clock millis of the last successful platform fetch and of the last local registration
     * change. Each is written back to preferences whenever it is set.
     */
    private long lastPlatformRefreshTime;
    private long lastLocalUpdateTime;

    public LocalGeofenceProvider(Context context) {
        super(context, "LocalGeofenceProvider");
        // On any result other than SUCCESS geofencingClient stays null.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS) {
            geofencingClient = LocationServices.getGeofencingClient(context);
        }
        this.locationApiPlatform = new LocationApiPlatform(this.context);
        // Both timestamps default to 0, so the first send result triggers a platform refresh.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("LocalGeofencesPref.xml", Context.MODE_PRIVATE);
        this.lastPlatformRefreshTime = sharedPreferences.getLong("PREF_PLATFORM_GEOFENCE_REFRESH_TIME", 0);
        this.lastLocalUpdateTime = sharedPreferences.getLong("PREF_LOCAL_GEOFENCING_UPDATE_TIME", 0);
    }

    /**
     * Replaces any earlier send-result subscription, so only the latest stream drives refreshes,
     * and each result is handled on this thread's looper. Once the stream errors, RxJava ends the
     * subscription, so no further results are seen until this is called again.
     */
    public Observable<String> listenForPlaces(Observable<SendResult> observableSendResult) {
        if (!(this.placesDisposable == null || this.placesDisposable.isDisposed())) {
            this.placesDisposable.dispose();
        }
        this.placesDisposable = observableSendResult.observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe((Consumer<SendResult>) this::onSendResult, (Consumer<Throwable>) this::onSendResultError);
        return this.placesErrors;
    }

    // Places are re-fetched from the platform at most every six hours
    private void onSendResult(SendResult sendResult) throws Exception {
        // 21600000 ms is 6 h. The time only advances in onPlacesFetched, so a failed fetch is
        // retried on the next send result. If the last refresh was at t, any result after t +
        // 21600000 starts a fetch.
        if (System.currentTimeMillis() - 21600000 > this.lastPlatformRefreshTime) {
            FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Refreshing geofences from platform as it has been overdue");
            refreshGeofencesFromPlatform();
        }
    }

    private void onSendResultError(Throwable error) throws Exception {
        // The error is turned into a message for the returned subject and is not rethrown.
        this.placesErrors.onNext(LocationUtils.describeException(this.context, error));
    }

    /**
     * Uses the same replace-then-subscribe pattern as listenForPlaces. The filter runs on the
     * upstream thread, before observeOn, so only accepted intents are moved onto the looper.
     */
    public Observable<String> listenForIntents(Observable<Intent> observableIntent) {
        if (!(this.intentsDisposable == null || this.intentsDisposable.isDisposed())) {
            this.intentsDisposable.dispose();
        }
        this.intentsDisposable = observableIntent.filter((Predicate<Intent>) LocalGeofenceProvider::isRelevantIntent)
                .observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe((Consumer<Intent>) this::onIntent, (Consumer<Throwable>) this::onIntentError);
        return this.intentErrors;
    }

    private static boolean isRelevantIntent(Intent intent) throws Exception {
        String action = intent.getAction();
        // Actions are matched by suffix, so any prefix before the suffix is accepted. A
        // sync-places intent counts only when it carries the forLocationEngine extra, while
        // boot-completed must match exactly.
        return action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED") || (action.endsWith(".SharedIntents.ACTION_SYNC_PLACES") && intent.hasExtra("forLocationEngine")) || action.equals(Intent.ACTION_BOOT_COMPLETED);
    }

    private void onIntent(Intent intent) throws Exception {
        String message = "received " + intent + " on " + Thread.currentThread().getName();
        // A sync-places intent fetches from the platform. Feature-flag and boot intents only
        // rebuild registrations from the stored list, without contacting the platform.
        if (intent.getAction().endsWith(".SharedIntents.ACTION_SYNC_PLACES")) {
            FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Refreshing geofences from platform as they seem to have changed");
            refreshGeofencesFromPlatform();
            return;
        }
        reregisterLocalGeofences();
    }

    private void onIntentError(Throwable error) throws Exception {
        this.intentErrors.onNext(LocationUtils.describeException(this.context, error));
    }

    @Override
    public void quitThread() {
        // Both streams are disposed before the looper quits, so they stop feeding work to the
        // thread first.
        if (this.placesDisposable != null) {
            this.placesDisposable.dispose();
        }
        if (this.intentsDisposable != null) {
            this.intentsDisposable.dispose();
        }
        super.quitThread();
    }

    private void refreshGeofencesFromPlatform() {
        // The subscription is not kept, so quitThread cannot cancel a fetch in flight. The
        // response and any error are handled on the looper.
        this.locationApiPlatform.getLocationApi().getPlaces().observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe((Consumer<LocationPutResponse>) this::onPlacesFetched, (Consumer<Throwable>) this::onPlacesFetchError);
    }

    private void onPlacesFetched(LocationPutResponse locationPutResponse) throws Exception {
        // The refresh time is recorded as soon as updateLocalGeofences returns, when geofence
        // calls have only been started. It therefore advances even if registration later fails or
        // location permission is missing.
        updateLocalGeofences(locationPutResponse);
        SharedPreferences.Editor edit = this.context.getSharedPreferences("LocalGeofencesPref.xml", Context.MODE_PRIVATE).edit();
        this.lastPlatformRefreshTime = System.currentTimeMillis();
        edit.putLong("PREF_PLATFORM_GEOFENCE_REFRESH_TIME", this.lastPlatformRefreshTime).apply();
    }

    private void onPlacesFetchError(Throwable error) throws Exception {
        // A failed fetch leaves the refresh time unchanged, so the next send result past the
        // six-hour mark tries again.
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Failed to fetch geofences on recieving push " + error.getLocalizedMessage());
        MetricsApi.trackAnswersEvent(this.context, "geofence-fetch-fail", new String[]{"error", error.getMessage()});
    }

    // Compares the fetched places with the stored ones and registers only what changed
    private void updateLocalGeofences(LocationPutResponse locationPutResponse) {
        // Without location permission nothing is registered, removed or stored.
        if (AndroidUtils.isLocationPermissionGranted(this.context)) {
            List<LocationPutResponse.Place> places = locationPutResponse.places;
            List<LocationPutResponse.Place> storedPlaces = getStoredPlaces();
            // An empty fetch with a non-empty stored list removes everything. Empty on both sides
            // does nothing.
            if (places == null || places.isEmpty()) {
                if (storedPlaces != null && !storedPlaces.isEmpty()) {
                    clearLocalGeofences();
                }
            } else if (storedPlaces == null || storedPlaces.isEmpty()) {
                // This is the first registration: all places are added, and the response is saved
                // only if the add reports true.
                addGeofences(places).subscribe((Consumer<Boolean>) added -> onGeofencesRegistered(locationPutResponse, added),
                        (Consumer<Throwable>) LocalGeofenceProvider::ignoreError);
            } else {
                List<LocationPutResponse.Place> changedPlaces = new ArrayList<>();
                List<LocationPutResponse.Place> removedPlaces = new ArrayList<>();
                // Stored places are indexed by id. If two stored places share an id, the later one
                // wins.
                Map storedById = new HashMap();
                for (LocationPutResponse.Place place : storedPlaces) {
                    storedById.put(place.id, place);
                }
                // A fetched place counts as changed if its id is new or its latitude, longitude or
                // radius strings differ. equals compares text, so 1.0 and 1 count as a change.
                // Matched ids are removed from the map, so a second fetched place with the same id
                // is treated as new.
                for (LocationPutResponse.Place place : places) {
                    if (storedById.containsKey(place.id)) {
                        LocationPutResponse.Place storedPlace = (LocationPutResponse.Place) storedById.get(place.id);
                        if (!(place.latitude.equals(storedPlace.latitude) && place.longitude.equals(storedPlace.longitude) && place.radius.equals(storedPlace.radius))) {
                            changedPlaces.add(place);
                        }
                        storedById.remove(place.id);
                    } else {
                        changedPlaces.add(place);
                    }
                }
                // Whatever is left in the map was stored but not fetched. For example, stored A,B
                // and fetched A (moved),C gives changed A,C and removed B.
                if (storedById.size() > 0) {
                    removedPlaces.addAll(storedById.values());
                }
                if (changedPlaces.isEmpty() && removedPlaces.isEmpty()) {
                    // When nothing changed, all places are re-added only if the last local update
                    // is older than 21600000 ms (6 h). They are re-added under the same request
                    // IDs, and the stored file is not rewritten.
                    if (System.currentTimeMillis() > this.lastLocalUpdateTime + 21600000) {
                        addGeofences(places).subscribe((Consumer<Boolean>) this::onRefreshSuccess, (Consumer<Throwable>) this::onRefreshError);
                    }
                    return;
                }
                List results = new ArrayList();
                if (!changedPlaces.isEmpty()) {
                    // Changed places are re-added under their existing request IDs, which the
                    // Geofencing API treats as replacing the old geofence.
                    results.add(addGeofences(changedPlaces));
                }
                if (!removedPlaces.isEmpty()) {
                    results.add(removeGeofences(removedPlaces));
                }
                // zip waits for the one or two Maybes and ANDs their results. API failures come
                // through as false rather than as errors, so a partial failure leaves the stored
                // list as it was.
                Maybe.zip(results, (Function<Object[], Boolean>) LocalGeofenceProvider::combineResults)
                        .subscribe((Consumer<Boolean>) updated -> onUpdateSuccess(locationPutResponse, updated), (Consumer<Throwable>) this::onUpdateError);
            }
        } else {
            FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Location permission not given");
        }
    }

    private void onGeofencesRegistered(LocationPutResponse locationPutResponse, Boolean succeeded) throws Exception {
        // Nothing is saved on false, so the stored list stays empty and the next fetch repeats the
        // full add.
        if (succeeded.booleanValue()) {
            saveLocalGeofences(locationPutResponse);
        }
    }

    private void onRefreshSuccess(Boolean succeeded) throws Exception {
        // The update time is stamped whatever the boolean says, so a failed refresh still waits
        // another six hours.
        saveLocalUpdateTime();
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Success refreshing local geofences");
    }

    private void onRefreshError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Failed to refresh local geofences" + error.getLocalizedMessage());
        MetricsApi.trackAnswersEvent(this.context, "lgeof-refresh-fail", new String[]{"error", error.getMessage()});
    }

    // True only if every combined operation succeeded
    private static Boolean combineResults(Object[] results) throws Exception {
        boolean allSucceeded = true;
        for (Object result : results) {
            // The non-short-circuit & visits every element. For example, [true, false] gives
            // false.
            allSucceeded = ((Boolean) result).booleanValue() & allSucceeded;
        }
        return Boolean.valueOf(allSucceeded);
    }

    /**
     * The response is stored only when every combined operation succeeded.
     */
    private void onUpdateSuccess(LocationPutResponse locationPutResponse, Boolean succeeded) throws Exception {
        if (succeeded.booleanValue()) {
            saveLocalGeofences(locationPutResponse);
        }
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Success updating local geofences");
    }

    private void onUpdateError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Failed to update geofences" + error.getLocalizedMessage());
        MetricsApi.trackAnswersEvent(this.context, "lgeof-update-fail", new String[]{"error", error.getMessage()});
    }

    /**
     * Removes every inner geofence, then every outer one, using the PendingIntent each set was
     * registered with. Nothing runs until the Maybe is subscribed. The outer step runs even when
     * the inner one failed, and the result is true only if both succeed.
     */
    private Maybe<Boolean> removeAllGeofences() {
        return Maybe.create((MaybeOnSubscribe<Boolean>) emitter -> removeInnerGeofences(emitter))
                .flatMap((Function<Boolean, MaybeSource<? extends Boolean>>) this::createRemoveOuterGeofences);
    }

    private void removeInnerGeofences(MaybeEmitter emitter) throws Exception {
        PendingIntent pendingIntent = getInnerGeofencePendingIntent();
        // Play Services Task listeners run on the main thread, so the rest of the chain continues
        // there rather than on this looper.
        this.geofencingClient.removeGeofences(pendingIntent)
                .addOnSuccessListener(unused -> onInnerGeofencesRemoved(emitter, pendingIntent, unused))
                .addOnFailureListener(exception -> onInnerGeofencesRemoveFailed(emitter, exception));
    }

    private void onInnerGeofencesRemoved(MaybeEmitter emitter, PendingIntent pendingIntent, Void unused) {
        // The PendingIntent is cancelled only after a successful removal. A failure emits false
        // instead of an error, so the outer removal still runs.
        emitter.onSuccess(true);
        pendingIntent.cancel();
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Success removing inner local geofences");
    }

    private void onInnerGeofencesRemoveFailed(MaybeEmitter emitter, Exception exception) {
        emitter.onSuccess(false);
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Failed removing inner local geofences" + exception.getLocalizedMessage());
    }

    private MaybeSource<Boolean> createRemoveOuterGeofences(Boolean innerRemoved) throws Exception {
        return Maybe.create((MaybeOnSubscribe<Boolean>) emitter -> removeOuterGeofences(innerRemoved, emitter));
    }

    private void removeOuterGeofences(Boolean innerRemoved, MaybeEmitter emitter) throws Exception {
        PendingIntent pendingIntent = getOuterGeofencePendingIntent();
        this.geofencingClient.removeGeofences(pendingIntent)
                .addOnSuccessListener(unused -> onOuterGeofencesRemoved(emitter, innerRemoved, pendingIntent, unused))
                .addOnFailureListener(exception -> onOuterGeofencesRemoveFailed(emitter, exception));
    }

    private void onOuterGeofencesRemoved(MaybeEmitter emitter, Boolean innerRemoved, PendingIntent pendingIntent, Void unused) {
        // Passes on the inner result, so true means both sets were removed.
        emitter.onSuccess(innerRemoved.booleanValue());
        pendingIntent.cancel();
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Success removing outer local geofences");
    }

    private void onOuterGeofencesRemoveFailed(MaybeEmitter emitter, Exception exception) {
        emitter.onSuccess(false);
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Failed removing outer local geofences" + exception.getLocalizedMessage());
    }

    private void clearLocalGeofences() {
        if (AndroidUtils.isLocationPermissionGranted(this.context)) {
            removeAllGeofences().subscribe((Consumer<Boolean>) this::onAllGeofencesRemoved, (Consumer<Throwable>) this::onAllGeofencesRemoveError);
        } else {
            FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Location permission not given");
        }
    }

    private void onAllGeofencesRemoved(Boolean succeeded) throws Exception {
        // The stored file and the update time change only on full success. After a partial failure
        // the stored list stays in place.
        if (succeeded.booleanValue()) {
            FileUtils.deleteFile(this.context, "location.LocationData.localGeofences");
            saveLocalUpdateTime();
            FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Success removing all local geofences");
        }
    }

    private void onAllGeofencesRemoveError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Failed removing all local geofences");
    }

    private void reregisterLocalGeofences() {
        if (AndroidUtils.isLocationPermissionGranted(this.context)) {
            List<LocationPutResponse.Place> storedPlaces = getStoredPlaces();
            // With no stored places, everything registered is removed instead.
            if (storedPlaces == null || storedPlaces.size() <= 0) {
                clearLocalGeofences();
            } else {
                // All geofences are removed first, and the stored places are re-added whatever the
                // removal result, because registerAfterRemoval ignores the boolean.
                removeAllGeofences()
                        .flatMap((Function<Boolean, MaybeSource<? extends Boolean>>) removed -> registerAfterRemoval(storedPlaces, removed))
                        .subscribe((Consumer<Boolean>) this::onReregistered, (Consumer<Throwable>) this::onReregisterError);
            }
        } else {
            FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Location permission not given");
        }
    }

    private MaybeSource<Boolean> registerAfterRemoval(List<LocationPutResponse.Place> places, Boolean removed) throws Exception {
        String message = "removing all local geofences result " + removed;
        return addGeofences(places);
    }

    private void onReregistered(Boolean succeeded) throws Exception {
        // The time is stamped even when the add reported false; only an error skips it.
        saveLocalUpdateTime();
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "re-registering all local geofences result " + succeeded);
    }

    private void onReregisterError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Failed re-registering all local geofences " + error.getLocalizedMessage());
        MetricsApi.trackAnswersEvent(this.context, "lgeof-rereg-fail", new String[]{"error", error.getMessage()});
    }

    // Each place gets an inner geofence (radius - 20) when possible and an outer one (radius + 80)
    private Maybe<Boolean> addGeofences(List<LocationPutResponse.Place> places) {
        Maybe<Boolean> innerResult;
        Maybe<Boolean> result;
        List innerGeofences = new ArrayList();
        List outerGeofences = new ArrayList();
        for (LocationPutResponse.Place place : places) {
            // A non-numeric latitude, longitude or radius throws NumberFormatException here,
            // before any geofence is registered.
            double latitude = Double.parseDouble(place.latitude);
            double longitude = Double.parseDouble(place.longitude);
            String requestId = place.id + "_INNER";
            // Radius 100 gives an inner radius of 80 and an outer of 180. Radius 15 gives an inner
            // of -5, so only the outer geofence is built.
            float radius = Float.parseFloat(place.radius) - 20.0f;
            if (radius > 0.0f) {
                innerGeofences.add(new Geofence.Builder().setExpirationDuration(Geofence.NEVER_EXPIRE).setCircularRegion(latitude, longitude, radius).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).setRequestId(requestId).build());
                FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Adding " + requestId + " " + place.name);
            }
            requestId = place.id + "_OUTER";
            radius = Float.parseFloat(place.radius) + 80.0f;
            outerGeofences.add(new Geofence.Builder().setExpirationDuration(Geofence.NEVER_EXPIRE).setCircularRegion(latitude, longitude, radius).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).setRequestId(requestId).build());
            FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Adding " + requestId + " " + place.name);
        }
        // Every place yields an outer geofence, so outerGeofences is empty only for an empty list.
        // In that case the result is just true, with no API call.
        if (innerGeofences.isEmpty()) {
            innerResult = Maybe.just(Boolean.valueOf(true));
        } else {
            innerResult = Maybe.create((MaybeOnSubscribe<Boolean>) emitter -> addInnerGeofences(innerGeofences, emitter));
        }
        if (outerGeofences.isEmpty()) {
            result = innerResult;
        } else {
            // Outer geofences are added after the inner call finishes, whatever its result, and
            // the final value is true only if both succeeded. The Maybe is cold, so nothing is
            // registered until a caller subscribes.
            result = innerResult.flatMap((Function<Boolean, MaybeSource<? extends Boolean>>) innerAdded -> createAddOuterGeofences(outerGeofences, innerAdded));
        }
        return result;
    }

    private void addInnerGeofences(List geofences, MaybeEmitter emitter) throws Exception {
        // The enter trigger fires an enter event at once for any geofence the device is already
        // inside.
        GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geofences).setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).build();
        // Each set is registered against its own PendingIntent, so removeAllGeofences can drop a
        // whole set without knowing its request IDs.
        this.geofencingClient.addGeofences(request, getInnerGeofencePendingIntent())
                .addOnSuccessListener(unused -> onInnerGeofencesAdded(emitter, unused))
                .addOnFailureListener(exception -> onInnerGeofencesAddFailed(emitter, exception));
    }

    private void onInnerGeofencesAdded(MaybeEmitter emitter, Void unused) {
        emitter.onSuccess(true);
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Success adding inner geofences");
    }

    private void onInnerGeofencesAddFailed(MaybeEmitter emitter, Exception exception) {
        // Failure is reported as false, not as an error, so the outer add still goes ahead.
        emitter.onSuccess(false);
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Failed adding inner geofences " + exception.getLocalizedMessage());
    }

    private MaybeSource<Boolean> createAddOuterGeofences(List geofences, Boolean innerAdded) throws Exception {
        return Maybe.create((MaybeOnSubscribe<Boolean>) emitter -> addOuterGeofences(geofences, innerAdded, emitter));
    }

    private void addOuterGeofences(List geofences, Boolean innerAdded, MaybeEmitter emitter) throws Exception {
        GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geofences).setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).build();
        this.geofencingClient.addGeofences(request, getOuterGeofencePendingIntent())
                .addOnSuccessListener(unused -> onOuterGeofencesAdded(emitter, innerAdded, unused))
                .addOnFailureListener(exception -> onOuterGeofencesAddFailed(emitter, exception));
    }

    private void onOuterGeofencesAdded(MaybeEmitter emitter, Boolean innerAdded, Void unused) {
        // Emits true only if both the inner and the outer add succeeded.
        emitter.onSuccess(innerAdded.booleanValue());
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Success adding outer geofences");
    }

    private void onOuterGeofencesAddFailed(MaybeEmitter emitter, Exception exception) {
        emitter.onSuccess(false);
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Failed adding outer geofences " + exception.getLocalizedMessage());
    }

    private Maybe<Boolean> removeGeofences(List<LocationPutResponse.Place> places) {
        // Both suffixes are removed for every place, including a place whose inner geofence was
        // skipped because its radius was small.
        List requestIds = new ArrayList();
        for (LocationPutResponse.Place place : places) {
            requestIds.add(place.id + "_OUTER");
            requestIds.add(place.id + "_INNER");
            FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Removing " + place.id + " " + place.name);
        }
        return Maybe.create((MaybeOnSubscribe<Boolean>) emitter -> removeGeofencesById(requestIds, emitter));
    }

    private void removeGeofencesById(List<String> requestIds, MaybeEmitter emitter) throws Exception {
        this.geofencingClient.removeGeofences(requestIds)
                .addOnSuccessListener(unused -> onGeofencesRemoved(emitter, unused))
                .addOnFailureListener(exception -> onGeofencesRemoveFailed(emitter, exception));
    }

    private void onGeofencesRemoveFailed(MaybeEmitter emitter, Exception exception) {
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Failed to remove geofences");
        emitter.onSuccess(false);
    }

    private void onGeofencesRemoved(MaybeEmitter emitter, Void unused) {
        FileLoggerApi.logMessage(this.context, "LocalGeofenceProvider", "Success removing geofences");
        emitter.onSuccess(true);
    }

    private List<LocationPutResponse.Place> getStoredPlaces() {
        // Returns null when the read gives null, and otherwise the stored list, which may itself
        // be null or empty.
        LocationPutResponse locationPutResponse = (LocationPutResponse) FileUtils.readObject(this.context, "location.LocationData.localGeofences", LocationPutResponse.class);
        return locationPutResponse != null ? locationPutResponse.places : null;
    }

    private void saveLocalGeofences(LocationPutResponse locationPutResponse) {
        // A missing or empty response deletes the file rather than writing an empty list, so
        // getStoredPlaces then returns null. The update time is stamped in both cases.
        if (locationPutResponse == null || locationPutResponse.places == null || locationPutResponse.places.isEmpty()) {
            FileUtils.deleteFile(this.context, "location.LocationData.localGeofences");
        } else {
            FileUtils.writeObject(this.context, "location.LocationData.localGeofences", locationPutResponse);
        }
        saveLocalUpdateTime();
    }

    private PendingIntent getInnerGeofencePendingIntent() {
        Intent appIntent = SharedIntents.getAppIntent(this.context, ".geofence.INNER_GEOFENCE");
        appIntent.setClass(this.context, LocationReceiver.class);
        // The inner and outer intents differ only by action.
        // That keeps them distinct PendingIntents, so each set can be removed on its own.
        return PendingIntent.getBroadcast(this.context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getOuterGeofencePendingIntent() {
        Intent appIntent = SharedIntents.getAppIntent(this.context, ".geofence.OUTER_GEOFENCE");
        appIntent.setClass(this.context, LocationReceiver.class);
        return PendingIntent.getBroadcast(this.context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void saveLocalUpdateTime() {
        SharedPreferences.Editor edit = this.context.getSharedPreferences("LocalGeofencesPref.xml", Context.MODE_PRIVATE).edit();
        // The field is set at once, while apply writes to disk in the background.
        this.lastLocalUpdateTime = System.currentTimeMillis();
        edit.putLong("PREF_LOCAL_GEOFENCING_UPDATE_TIME", this.lastLocalUpdateTime).apply();
    }

    /**
     * Errors from the first-registration add are dropped without logging, with the same effect as
     * a false result.
     */
    private static void ignoreError(Throwable error) throws Exception {
    }
}
