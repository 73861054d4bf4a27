/*
 * Tracks whether the app is in the foreground from broadcast intents and, while it is, forwards
 * location samples to the app as self-location updates for the map. Entering the foreground first
 * sends the freshest stored location and then subscribes to the location source. Entering the
 * background disposes only the sample subscription, so the source is kept for the next return to
 * the foreground. setLocationSource may come before or after the foreground intent, because both
 * paths call subscribeSamples.
 */
package com.miritec.android.location.controllers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.miritec.android.location.LooperThread;
import com.miritec.android.location.batching.LocationStrategyPair;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.database.LocationDao;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.KokoUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * Takes locations from the location outputs & sends self location updates for the map to the app when in foreground
 */
public class UiLocationUpdateController extends LooperThread {

    /**
     * Carries descriptions of errors from the intent stream, and is the value returned by
     * observeIntents.
     */
    private PublishSubject<String> statusSubject;
    /**
     * Carries descriptions of errors from the sample stream, and is the value returned by
     * setLocationSource.
     */
    private PublishSubject<String> updateSubject;
    private Disposable intentDisposable;
    private Disposable sampleDisposable;
    /**
     * Stays null until setLocationSource runs; until then, subscribeSamples does nothing.
     */
    Observable<LocationStrategyPair> locationSource;
    private LocationDao locationStore;
    private boolean inForeground;

    protected UiLocationUpdateController(Context context, LocationDao locationStore) {
        super(context, "UiLocationUpdateController");
        this.locationStore = locationStore;
        this.statusSubject = PublishSubject.create();
        this.updateSubject = PublishSubject.create();
    }

    Observable<String> observeIntents(Observable<Intent> intents) {
        if (intentDisposable != null && !intentDisposable.isDisposed()) {
            intentDisposable.dispose();
        }
        // The filter runs on the emitting thread, and only matching intents hop to this looper.
        intentDisposable = intents.filter(intent -> isAppStateChange(intent))
                .observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(intent -> handleAppState(intent),
                        error -> handleIntentError(error));
        return statusSubject;
    }

    /**
     * Matches by action suffix, so any prefix before the shared class-and-action part is accepted.
     */
    private static boolean isAppStateChange(Intent intent) throws Exception {
        String action = intent.getAction();
        return action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND") ||
                action.endsWith(".Life360BaseApplication.ACTION_APP_TO_BACKGROUND");
    }

    private void handleAppState(Intent intent) throws Exception {
        String msg = "received " + intent + " on " + Thread.currentThread().getName();
        // The foreground suffix sets true; the only other action that passes the filter, the
        // background one, sets false.
        inForeground = intent.getAction().endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND");
        if (inForeground) {
            sendCurrentLocation();
            subscribeSamples();
        } else if (sampleDisposable != null) {
            sampleDisposable.dispose();
        }
    }

    private void handleIntentError(Throwable throwable) throws Exception {
        statusSubject.onNext(LocationUtils.describeException(context, throwable));
    }

    Observable<String> setLocationSource(Observable<LocationStrategyPair> locations) {
        locationSource = locations;
        if (inForeground) {
            subscribeSamples();
        }
        return updateSubject;
    }

    private void subscribeSamples() {
        if (locationSource == null) {
            return;
        }
        // Disposing first keeps repeated foreground intents from stacking duplicate subscriptions.
        if (sampleDisposable != null && !sampleDisposable.isDisposed()) {
            sampleDisposable.dispose();
        }
        sampleDisposable = locationSource.observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(sample -> handleSample(sample),
                        error -> handleSampleError(error));
    }

    private void handleSample(LocationStrategyPair sample) throws Exception {
        String msg = "Received filtered location sample " + sample + " on " + Thread.currentThread().getName();
        // Nothing is broadcast while inForeground is false, even if a sample still arrives.
        if (inForeground) {
            broadcastSelfLocation(sample.location);
        }
    }

    private void handleSampleError(Throwable throwable) throws Exception {
        updateSubject.onNext(LocationUtils.describeException(context, throwable));
    }

    @Override
    public void quitThread() {
        if (sampleDisposable != null) {
            sampleDisposable.dispose();
        }
        if (intentDisposable != null) {
            intentDisposable.dispose();
        }
        super.quitThread();
    }

    private void sendCurrentLocation() {
        Location currentLocation = locationStore.getCurrentLocation();
        Location lastLocation = locationStore.getLastLocation();
        Location newLocation;
        // Picks whichever stored location is newer by elapsed realtime. For example, current at
        // 5,000,000,000 ns and last at 7,000,000,000 ns selects last. If last is null, current is
        // used, and if both are null, nothing is sent.
        if (lastLocation != null && (currentLocation == null || currentLocation.getElapsedRealtimeNanos() < lastLocation.getElapsedRealtimeNanos())) {
            newLocation = lastLocation;
        } else {
            newLocation = currentLocation;
        }

        broadcastSelfLocation(newLocation);
    }

    private void broadcastSelfLocation(Location location) {
        if (location != null) {
            String msg = "Sending self location update " + location;
            Intent update = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_UPDATE_SELF_ON_MAP");
            update.putExtra("EXTRA_LOCATION", location);
            // The same update intent is delivered as a broadcast when KokoUtils.isKokoEnabled is
            // true, and otherwise as a started service.
            if (KokoUtils.isKokoEnabled(context)) {
                context.sendBroadcast(update);
            } else {
                context.startService(update);
            }
        }
    }

}
