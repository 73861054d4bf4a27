/*
 * Turns a stream of sampling requests into location updates from the Play services fused client,
 * Android's LocationManager or sensor-framework channels, and publishes each fix paired with the
 * strategy that asked for it. Requests arrive through subscribeToSamplingRequests and are handled
 * on this looper thread. There, handleSamplingRequest switches between fused updates
 * (setLocationUpdates) and LocationManager updates, and keeps currentRequest as the active
 * request. Fixes come back either as intents passed to subscribeToIntents or as sensor streams,
 * and all of them end in deliverLocation, which pushes onto the locationSamples subject.
 * Last-known lookups try the fused client first and fall back to LocationManager, and error
 * messages from the two input streams go out through separate string subjects.
 */
package com.miritec.android.location.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.location.LooperThread;
import com.miritec.android.location.batching.LocationStrategyPair;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.strategies.ActivityStrategy;
import com.miritec.android.location.strategies.BaseStrategy;
import com.miritec.android.location.strategies.ISamplingStrategy;
import com.miritec.android.sensorframework.location.LocationEventData;
import com.miritec.android.sensorframework.sensor_provider.DefaultSensorProvider;
import com.miritec.android.sensorframework.sensor_provider.SensorManager2;
import com.miritec.android.sensorframework.sensor_provider.requests.FusedLocationRequest;
import com.miritec.android.sensorframework.sensor_provider.requests.LocationRequest2;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.utils.DebugLog;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.falx.FalxManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.Executor;

/**
 * Requests and publishes the location from multiple sources. Not thread safe. Only to be used from the
 * looper thread
 */
public class LocationSampler extends LooperThread {
    /**
     * Used both as the log tag and as the name handed to the LooperThread constructor.
     */
    public static final String TAG = "c";

    /**
     * The current non activity sampling request
     */
    public static class SamplingRequest {
        public final BaseStrategy strategy;
        public final long intervalMillis;
        public final long durationMillis;
        /**
         * Defaults to a 3000 ms interval over 60000 ms, which buildLocationRequest turns into at
         * most 60000 / 3000 = 20 updates.
         */
        public SamplingRequest(BaseStrategy strategy) {
            this.strategy = strategy;
            this.intervalMillis = 3000;
            this.durationMillis = 60000;
        }
        /**
         * intervalMillis also sets the LocationManager update interval and the fused fastest
         * interval; durationMillis becomes the fused request's expiration.
         */
        public SamplingRequest(BaseStrategy samplingTemplate, long intervalMillis, long durationMillis) {
            this.strategy = samplingTemplate;
            this.intervalMillis = intervalMillis;
            this.durationMillis = durationMillis;
        }
    }

    /**
     * Replaced by recreateLocationObservable; handleIntent also checks it for observers to decide
     * whether fused updates should keep running.
     */
    private PublishSubject<LocationStrategyPair> locationSamples;
    private Observable<LocationStrategyPair> locationObservable;
    /**
     * The request whose strategy is attached to fixes arriving as intents; set by startSampling,
     * requestManagerUpdates and the activity branch of handleSamplingRequest.
     */
    private SamplingRequest currentRequest;
    /**
     * Pending intent registered with the fused client; created lazily or by startSampling, then
     * cancelled and cleared when updates are disabled.
     */
    private PendingIntent sampleIntent;
    private PublishSubject<String> intentResults;
    private PublishSubject<String> requestResults;
    private FusedLocationProviderClient fusedClient;
    /**
     * Runs fused-client callbacks by posting them onto this sampler's looper rather than on the
     * thread that completes the task.
     */
    private Executor mainThreadExecutor;
    private Disposable intentSubscription;
    private Disposable samplingSubscription;
    //flag to switch between FusedLocationSensor and FusedLocationProviderClient
    private boolean useFusedSensor;
    private SensorManager2 fusedSensorProvider;
    /**
     * Request channel registered with the sensor manager in startFusedSensor; it is only created
     * when useFusedSensor is set.
     */
    PublishSubject<FusedLocationRequest> fusedSensorSamples;
    /**
     * Second channel, for LocationManager-style requests in fused-sensor mode, registered
     * alongside fusedSensorSamples.
     */
    PublishSubject<LocationRequest2> gpsSensorRequests;
    private Disposable fusedSensorSubscription;
    private Disposable gpsSensorSubscription;
    private FalxManager batteryMonitor;
    private boolean batteryMonitorEnabled;
    /**
     * Whether a GPS session is currently open on the battery monitor, so sessions are started and
     * stopped only on transitions.
     */
    private boolean falxGpsActive;

    /**
     * Play services availability decides whether fusedClient exists; without it, last-known
     * lookups fall back to LocationManager. The battery monitor is enabled only in that same
     * branch, so batteryMonitor is non-null whenever batteryMonitorEnabled is true.
     */
    public LocationSampler(final Context context) {
        super(context, TAG);
        useFusedSensor = Features.isEnabledForAnyCircle(context, "useFusedSensor");

        // The sensor channels are registered up front because later request methods push into them
        // without checking for null.
        if (useFusedSensor) {
            startFusedSensor();
        }

        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);

            batteryMonitorEnabled = Features.isEnabledForAnyCircle(context, "falxBatteryMonitorAndroid");
            if (batteryMonitorEnabled) {
                batteryMonitor = FalxManager.getInstance(context);
                batteryMonitor.registerSession("GPS", "gps-on");
            }
        } else {
            DebugLog.log(TAG, "Google API not available");
        }

        intentResults = PublishSubject.create();
        requestResults = PublishSubject.create();

        mainThreadExecutor = LocationSampler.this::postToMainThread;
    }

    /**
     * A new Handler bound to the looper from getLooper is created for each post.
     */
    private void postToMainThread(Runnable runnable) {
        new Handler(getLooper()).post(runnable);
    }

    /* returns an observable which publishes new locations and the strategy that generated that location */
    public Observable<LocationStrategyPair> getLocationObservable() {
        // Created lazily on first access; later calls return the same observable until an error
        // recreates it.
        if (locationObservable == null) {
            recreateLocationObservable();
        }
        return locationObservable;
    }

    /* recreating the observable to reset it in case of any error */
    public Observable<LocationStrategyPair> recreateLocationObservable() {
        // A fresh subject replaces the old one, so deliverLocation publishes to the new stream
        // from then on.
        locationSamples = PublishSubject.create();

        // onErrorResumeNext moves current subscribers to a newly built observable after an error
        // instead of terminating them.
        locationObservable = locationSamples.onErrorResumeNext(LocationSampler.this::recoverFromError);

        return locationObservable;
    }

    /**
     * Logs and returns a brand-new observable; each later error repeats this, since the new
     * observable carries its own recovery.
     */
    private ObservableSource recoverFromError(Throwable e) throws Exception {
        FileLoggerApi.log(context, TAG, "Got error " + e.getMessage() + ". Recreating the observable ");
        return recreateLocationObservable();
    }

    /**
     * Subscribes to the sampling request observable and converts those requests into actual location requests
     * from the various modalities.
     * Returns an observable which delivers error status messages
     */
    public Observable<String> subscribeToSamplingRequests(Observable<SamplingRequest> requestObservable) {
        // Only one request stream drives the sampler: a live earlier subscription is disposed
        // before the new one is made.
        if (samplingSubscription != null && !samplingSubscription.isDisposed()) {
            samplingSubscription.dispose();
        }

        // observeOn the sampler's looper keeps handleSamplingRequest on this thread, as the class
        // requires. An error ends the subscription after onSamplingError reports it.
        samplingSubscription = requestObservable
                .observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(LocationSampler.this::handleSamplingRequest,
                        LocationSampler.this::onSamplingError);

        // The same requestResults subject is returned on every call, so earlier callers keep
        // receiving messages.
        return requestResults;
    }

    /**
     * An activity strategy turns continuous sampling off. Any other strategy starts either
     * LocationManager updates or fused updates, after first stopping the kind the previous request
     * used. For example, going from a native-manager request to a fused one calls
     * removeManagerUpdates and then startSampling.
     */
    private void handleSamplingRequest(SamplingRequest request) throws Exception {
        String message = "Got sampling request on " + Thread.currentThread().getName();

        if (request.strategy instanceof ActivityStrategy) {
            // If the current request was not an activity one and no samples were sent for it,
            // then publish the last known location first.
            if (currentRequest != null && !(currentRequest.strategy instanceof ActivityStrategy)
                    && currentRequest.strategy.getSentCount() == 0) {
                FileLoggerApi.log(context, TAG, "Using last known location because no samples were sent while this "
                        +  "strategy is active - "
                        +  currentRequest.strategy.getClass().getSimpleName());
                // stale is true here, so deliverLocation publishes even a null location, giving
                // subscribers a pair for the strategy that produced no samples.
                requestLastKnownLocation(currentRequest.strategy, true);
            }

            //if we were doing non activity sampling before and it requested fast samplings from manager
            //, turn it off
            if (currentRequest != null && currentRequest.strategy != null
                    && currentRequest.strategy.usesNativeLocationManager()) {
                // Only one of the two stop paths runs, chosen by the previous request's kind; with
                // no previous request, fused updates are the ones stopped.
                removeManagerUpdates();
            } else {
                stopLocationUpdates();
            }
            // With an activity request current, any fused sample intent that still arrives makes
            // handleIntent call stopLocationUpdates.
            currentRequest = request;
        } else {
            // requestManagerUpdates sets currentRequest itself, and leaves it unchanged when
            // location permission is missing.
            if (request.strategy.usesNativeLocationManager()) {
                if (currentRequest != null && currentRequest.strategy != null &&
                        !currentRequest.strategy.usesNativeLocationManager()) {
                    stopLocationUpdates();
                }
                requestManagerUpdates(request);
            } else {
                if (currentRequest != null && currentRequest.strategy != null &&
                        currentRequest.strategy.usesNativeLocationManager()) {
                    removeManagerUpdates();
                }
                // startSampling always replaces the pending intent and re-requests fused updates,
                // even when the previous request was also fused.
                startSampling(request);
            }
        }
    }

    private void onSamplingError(Throwable e) throws Exception {
        // The throwable becomes a readable message via LocationUtils.describeException and is
        // published rather than rethrown.
        requestResults.onNext(LocationUtils.describeException(context, e));
    }

    /**
     * Subscribes to a sensor generated intents, extracts the location
     * returns an observable which delivers error status messages
     */
    public Observable<String> subscribeToIntents(Observable<Intent> requestObservable) {
        // As with sampling requests, a live earlier intent subscription is disposed first.
        if (intentSubscription != null && !intentSubscription.isDisposed()) {
            intentSubscription.dispose();
        }

        // Filtering runs before observeOn, so only matching intents are handed to the looper.
        intentSubscription = requestObservable
                // keep only location intents
                .filter((Predicate<Intent>) LocationSampler::isLocationIntent)
                .observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(LocationSampler.this::handleIntent,
                        LocationSampler.this::onIntentError);

        return intentResults;
    }

    /**
     * Actions are matched by suffix, so any package prefix from the intent factory passes; a null
     * or empty action is rejected.
     */
    private static boolean isLocationIntent(Intent intent) throws Exception {
        String action = intent.getAction();

        return !TextUtils.isEmpty(action) &&
                (action.endsWith(".SharedIntents.ACTION_LOCATION_SAMPLE") || action
                        .endsWith(".SharedIntents.ACTION_LOCATION_MANAGER_SAMPLE") || action
                        .endsWith(".SharedIntents.LOCATION_PERMISSION_GRANTED"));
    }

    private void handleIntent(Intent intent) throws Exception {
        String message = "received " + intent + " on " + Thread.currentThread().getName();
        // A permission grant only clears the notification and returns, skipping the stop check at
        // the end.
        if (intent.getAction().endsWith(".SharedIntents.LOCATION_PERMISSION_GRANTED")) {
            // permission was granted by the user
            LocationUtils.cancelPermissionOffNotification(context);
            return;
        }

        // LocationManager updates carry the fix in the "location" extra; it is attributed to
        // currentRequest's strategy and dropped when there is no current request.
        if (intent.getAction().endsWith(".SharedIntents.ACTION_LOCATION_MANAGER_SAMPLE")) {
            Location l = intent.getParcelableExtra("location");
            if (l != null) {
                if (currentRequest != null) {
                    deliverLocation(l, currentRequest.strategy);
                }
            }
        } else {
            Location location = null;
            // first get location from fused provider
            try {
                // Fused deliveries carry a LocationResult, and only its last location is used.
                if (LocationResult.hasResult(intent)) {
                    LocationResult r = LocationResult.extractResult(intent);
                    if (r != null) {
                        location  = r.getLastLocation();
                    }
                }
            } catch (Exception e) {
                // Extraction failures are logged rather than thrown, so the intent subscription is
                // not terminated by them.
                FileLoggerApi.log(context, TAG, "Got exception " + e.getMessage() +
                        " while trying to get location from fused intent");
            }
            if (currentRequest != null) {
                if (location != null) {
                    deliverLocation(location, currentRequest.strategy);
                } else {
                    // With no fix in the intent, a last-known lookup is made with stale false, so
                    // a null result from it is not published.
                    requestLastKnownLocation(currentRequest.strategy, false);
                }
            }
        }

        // Fused updates are stopped when nobody observes the samples, or when a fused sample
        // arrives while there is no current request or the current one is an activity strategy.
        if (!locationSamples.hasObservers() ||
                ((intent.getAction().endsWith(".SharedIntents.ACTION_LOCATION_SAMPLE") &&
                        (currentRequest == null || currentRequest.strategy instanceof ActivityStrategy)))) {
            FileLoggerApi.log(context, TAG, "There seem to be no subscribers! or no running strategy. Removing location request");
            stopLocationUpdates();
        }
    }

    private void onIntentError(Throwable e) throws Exception {
        // Mirrors onSamplingError for the intent stream.
        intentResults.onNext(LocationUtils.describeException(context, e));
    }

    @Override
    public void quitThread() {
        // Both input subscriptions are disposed before the looper quits, so no more work is posted
        // to it.
        if (intentSubscription != null) {
            intentSubscription.dispose();
        }
        if (samplingSubscription != null) {
            samplingSubscription.dispose();
        }
        // Sensor subscriptions exist only in fused-sensor mode.
        if (useFusedSensor) {
            stopFusedSensor();
            stopGpsSensor();
        }
        super.quitThread();
    }

    @SuppressLint("MissingPermission")
    private void setLocationUpdates(boolean enable) {
        // Without both location permissions nothing is enabled or disabled: a notification is
        // shown and the method returns, leaving sampleIntent and any battery session as they are.
        if (!hasLocationPermission()) {
            LocationUtils.showPermissionOffNotification(context);
            FileLoggerApi.log(context, TAG, "Location permissions were denied. Aborting location updates");
            return;
        }

        // Permission is held at this point, so an earlier permission notification is withdrawn.
        LocationUtils.cancelPermissionOffNotification(context);

        // A pending intent is made even on the disable path, because removeLocationUpdates and
        // cancel below both need one.
        if (sampleIntent == null) {
            sampleIntent = createSampleIntent();
        }

        if (enable) {
            // Enabling needs a request to build from; startSampling sets currentRequest before
            // calling here.
            if (currentRequest == null) {
                DebugLog.log(TAG, "The request is not ready yet");
                return;
            }
            LocationRequest locationRequest =  buildLocationRequest(currentRequest);

            if (batteryMonitorEnabled) {
                // Only high-accuracy priority counts as GPS. For example, going from HIGH to
                // BALANCED stops the session, BALANCED to HIGH starts it, and HIGH to HIGH leaves
                // the open session alone.
                boolean gpsActive = locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;

                if (falxGpsActive && !gpsActive) {
                    batteryMonitor.stopSession("GPS");
                } else if (gpsActive && !falxGpsActive) {
                    batteryMonitor.startSession("GPS");
                }
                falxGpsActive = gpsActive;
            }


            // In fused-sensor mode the request goes to the sensor channel and the pending intent
            // is not registered; with neither the sensor nor a fused client, no updates are
            // requested.
            if (useFusedSensor) {
                requestFusedSensor(currentRequest);
            } else if (fusedClient != null) {
                fusedClient.requestLocationUpdates(locationRequest, sampleIntent);
            }

            // Immediate strategies also get a last-known fix right away instead of waiting for the
            // first interval.
            if (currentRequest != null && currentRequest.strategy != null
                    && currentRequest.strategy.isImmediate()) {
                requestLastKnownLocation(currentRequest.strategy, false);
            }

        } else {
            // Any open GPS session is closed whenever updates are turned off.
            if (batteryMonitorEnabled) {
                if (falxGpsActive) {
                    falxGpsActive = false;
                    batteryMonitor.stopSession("GPS");
                }
            }
            FileLoggerApi.log(context, TAG, "Removing location update request");
            if (useFusedSensor) {
                stopFusedSensor();
            } else if (fusedClient != null) {
                fusedClient.removeLocationUpdates(sampleIntent);
            }
            // Cancelling and clearing the pending intent makes the next enable build a new one.
            sampleIntent.cancel();
            sampleIntent = null;
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLastKnownLocation(final BaseStrategy strategy, final boolean stale) {
        if (!hasLocationPermission()) {
            FileLoggerApi.log(context, TAG, "Location permissions were denied. Aborting location updates");
            return;
        }

        if (fusedClient == null) {
            requestManagerLastLocation(strategy, stale);
            return;
        }

        // Both listeners run through mainThreadExecutor, on this sampler's looper, so delivery
        // stays on the same thread as everything else.
        fusedClient.getLastLocation()
                .addOnSuccessListener(mainThreadExecutor,
                        location -> onFusedLastLocation(strategy, stale, location))
                .addOnFailureListener(mainThreadExecutor,
                        (e) -> onFusedLastLocationError(strategy, stale, e));

    }

    private void onFusedLastLocation(BaseStrategy strategy, boolean stale, Location location) {
        if (location != null) {
            // A NullPointerException while logging is ignored so that it cannot stop the delivery
            // below.
            try  {
                FileLoggerApi.log(context, TAG, "Got last known location from FusedProvider " + location);
            } catch (NullPointerException ignored) {}

            deliverLocation(location, strategy, stale);
        } else {
            requestManagerLastLocation(strategy, stale);
        }
    }

    private void onFusedLastLocationError(BaseStrategy strategy, boolean stale, Exception e) {
        requestManagerLastLocation(strategy, stale);
    }

    @SuppressLint("MissingPermission")
    private void requestManagerLastLocation(BaseStrategy strategy, boolean stale) {
        LocationManager locationManager = null;
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l == null) {
                l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            FileLoggerApi.log(context, TAG, "Got last known location from LocationManager " + l);
            deliverLocation(l, strategy, stale);
        } catch (Exception e) {
            FileLoggerApi.log(context, TAG, "Unable to get last known location from LocationManager. " + e.getMessage());
        }
    }

    private PendingIntent createSampleIntent() {
        // Request code 0 with FLAG_UPDATE_CURRENT yields a PendingIntent matching earlier ones for
        // this action, so a newly built one still refers to the same registration.
        Intent sampleIntent = new Intent(ActionIntentFactory.createIntent(context, ".SharedIntents.ACTION_LOCATION_SAMPLE"));
        return PendingIntent.getService(context, 0, sampleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void startSampling(SamplingRequest newRequest) {
        // A new pending intent replaces any existing one. currentRequest is set before enabling
        // because setLocationUpdates returns early when it is null.
        sampleIntent = createSampleIntent();

        currentRequest = newRequest;
        setLocationUpdates(true);
    }

    private void stopLocationUpdates() {
        setLocationUpdates(false);
    }

    /**
     * Make location available to the location observable
     * @param location the location. Could be null if the request expired before a fix could be
     *                 measured
     * @param strategy The strategy whose sampling request generated this location
     */
    private void deliverLocation(Location location, BaseStrategy strategy) {
        // Non-stale deliveries never publish a null location.
        deliverLocation(location, strategy, false);
    }

    private void deliverLocation(Location location, BaseStrategy strategy, boolean allowNull) {
        if (location != null) {
            // A negative age means the fix's time is ahead of now. Example: age -15000 (15 s
            // ahead) is discarded and counted in metrics, while -5000 is kept.
            long age = LocationUtils.syncLocationTimeAndGetAge(location);
            // if the location has a timestamp from the future more than 10 seconds, we can't trust it
            if (age < -10000) {
                FileLoggerApi.log(context, TAG, "Ignoring location with future time stamp. age " + age);
                MetricsApi.trackAnswersEvent(context, "discarded-loc-from-future",
                        new String[]{"age", Long.toString(age)});
                location = null;
            }
        }
        // A discarded or missing fix is published, as a null pair, only when allowNull is set.
        if (location != null || allowNull) {
            locationSamples.onNext(new LocationStrategyPair(location, strategy));
        }
    }

    @SuppressLint("MissingPermission")
    private void requestManagerUpdates(SamplingRequest newRequest) {
        // Without permission the request is ignored entirely, and currentRequest keeps its
        // previous value.
        if (!hasLocationPermission()) {
            return;
        }

        currentRequest = newRequest;

        // In fused-sensor mode the request goes to the LocationManager-style sensor channel
        // instead.
        if (useFusedSensor) {
            requestGpsSensor(newRequest);
        } else {
            //get a LocationManager and use that to request location updates
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            //prefer GPS when it is enabled, otherwise use the network provider
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ?
                    LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;

            try {
                // A minimum distance of 0 means updates are paced by time alone, every
                // intervalMillis.
                manager.requestLocationUpdates(provider, currentRequest.intervalMillis, 0, createManagerIntent());
            } catch (Exception e) {
                FileLoggerApi.log(context, TAG, "Unable to request location from location manager " + e.getLocalizedMessage());
            }
        }
    }

    private void removeManagerUpdates() {
        if (!hasLocationPermission()) {
            return;
        }
        if (useFusedSensor) {
            stopGpsSensor();
        } else {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                // A freshly built PendingIntent is passed in; it matches the registered one
                // because createManagerIntent always uses the same action and request code.
                manager.removeUpdates(createManagerIntent());
            } catch (Exception e) {
                FileLoggerApi.log(context, TAG, "Unable to remove location request from location manager " +
                        e.getLocalizedMessage());
            }
        }
    }

    private PendingIntent createManagerIntent() {
        Intent sampleIntent = new Intent(ActionIntentFactory.createIntent(context, ".SharedIntents.ACTION_LOCATION_MANAGER_SAMPLE"));
        return PendingIntent.getService(context, 0, sampleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean hasLocationPermission() {
        // Both fine and coarse permissions must be granted; coarse alone gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Creates a location request for a given sampling request
     */
    private LocationRequest buildLocationRequest(SamplingRequest request) {
        LocationRequest locationRequest = LocationRequest.create();

        // use the interval as it is also the shortest interval
        locationRequest.setInterval(request.intervalMillis);
        // Interval and fastest interval are equal, so fixes are neither requested nor accepted
        // more often than intervalMillis.
        locationRequest.setFastestInterval(request.intervalMillis);

        // set priority
        locationRequest.setPriority(toPriority(request.strategy.getAccuracy()));

        // add duration
        locationRequest.setExpirationDuration(request.durationMillis);

        // no need to have any delivery back off
        locationRequest.setMaxWaitTime(0);

        // limit the number of updates to the number of intervals that fit in the duration
        int numSamples = (int) (request.durationMillis / request.intervalMillis);
        // Example: 60000 / 3000 gives 20 updates; a duration shorter than the interval, such as
        // 2000 / 3000, gives 0, and then no update limit is set.
        if (numSamples > 0) {
            locationRequest.setNumUpdates(numSamples);
        }
        return locationRequest;
    }

    /**
     * Only NO_POWER and HIGH map directly; every other accuracy, BALANCED included, uses balanced
     * power priority.
     */
    int toPriority(ISamplingStrategy.Accuracy accuracy) {
        switch (accuracy) {
            case NO_POWER: return LocationRequest.PRIORITY_NO_POWER;
            case HIGH: return LocationRequest.PRIORITY_HIGH_ACCURACY;
            default:
                return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        }
    }

    /**
     * ********************* Fused Location Provider Sensor Support **********
     */
    private void startFusedSensor() {
        // Both channels are registered with the sensor manager once, and each later request is
        // just an onNext on the matching subject.
        fusedSensorProvider = DefaultSensorProvider.getInstance(context).getManager();

        // All future request go into a request channel
        fusedSensorSamples = PublishSubject.create();
        fusedSensorProvider.register(fusedSensorSamples);

        gpsSensorRequests = PublishSubject.create();
        fusedSensorProvider.register(gpsSensorRequests);
    }

    private void requestFusedSensor(SamplingRequest request) {
        // The callback receives the sensor's stream and subscribes to it for this particular
        // request.
        fusedSensorSamples.onNext(new FusedLocationRequest(LocationSampler.this,
                request.intervalMillis,
                request.durationMillis,
                toPriority(request.strategy.getAccuracy()),
                request.intervalMillis,
                0,
                (sensorStream)-> LocationSampler.this.subscribeFusedSensor(request,
                        sensorStream)));
    }

    private void subscribeFusedSensor(SamplingRequest samplingRequest, Observable fusedSensorStream) throws Exception {
        // Subscribing, disposing and handling data all run on this sampler's looper.
        Scheduler looperScheduler = AndroidSchedulers.from(getLooper());
        // Only the latest subscription is kept in fusedSensorSubscription, and stopFusedSensor
        // disposes that one.
        fusedSensorSubscription = fusedSensorStream.subscribeOn(looperScheduler)
                .unsubscribeOn(looperScheduler)
                .observeOn(looperScheduler)
                .subscribe((Consumer<LocationEventData>) (dataobj) -> LocationSampler.this.onFusedSensorData(samplingRequest,
                        dataobj),
                        (Consumer<Throwable>) (error) -> LocationSampler.this.onFusedSensorError(error));
    }

    /**
     * Fixes are attributed to the strategy captured when the request was made, not to whatever
     * currentRequest is now.
     */
    private void onFusedSensorData(SamplingRequest samplingRequest, LocationEventData dataobj) throws Exception {
        String message = "Got location from Fused sensor " + String.valueOf(dataobj.getLocation());
        deliverLocation(dataobj.getLocation(), samplingRequest.strategy);
    }

    private void onFusedSensorError(Throwable error) throws Exception {
        FileLoggerApi.log(context, TAG, "Failed to get location from fused sensor " +
                error.getLocalizedMessage());
    }

    /**
     * Clearing the field after disposal lets the null check treat the sensor as stopped.
     */
    private void stopFusedSensor() {
        if (fusedSensorSubscription != null && !fusedSensorSubscription.isDisposed()) {
            fusedSensorSubscription.dispose();
            fusedSensorSubscription = null;
        }
    }

    /**
     * Unlike toPriority, the fallback here is GPS: NO_POWER maps to passive, BALANCED to network,
     * and HIGH or any other value to GPS.
     */
    String toProviderName(ISamplingStrategy.Accuracy accuracy) {
        switch (accuracy) {
            case NO_POWER:
                return LocationManager.PASSIVE_PROVIDER;
            case BALANCED:
                return LocationManager.NETWORK_PROVIDER;
            default:
                return LocationManager.GPS_PROVIDER;

        }
    }

    /**
     * The provider comes from the strategy's accuracy, not from whether GPS is enabled as on the
     * LocationManager path.
     */
    private void requestGpsSensor(SamplingRequest request) {
        gpsSensorRequests.onNext(new LocationRequest2(LocationSampler.this,
                0,
                request.intervalMillis,
                toProviderName(request.strategy.getAccuracy()),
                (sensorStream)-> LocationSampler.this.subscribeGpsSensor(request,
                        sensorStream)));
    }
    /**
     * Same threading as subscribeFusedSensor; the subscription is tracked separately, so stopping
     * one sensor leaves the other running.
     */
    private void subscribeGpsSensor(SamplingRequest samplingRequest, Observable gpsSensorStream) throws Exception {
        Scheduler looperScheduler = AndroidSchedulers.from(getLooper());
        gpsSensorSubscription = gpsSensorStream.subscribeOn(looperScheduler)
                .unsubscribeOn(looperScheduler)
                .observeOn(looperScheduler)
                .subscribe((Consumer<LocationEventData>) (dataobj) -> LocationSampler.this.onGpsSensorData(samplingRequest,
                        dataobj),
                        (Consumer<Throwable>) (error) -> LocationSampler.this.onGpsSensorError(error));
    }

    /**
     * As with fused sensor data, fixes go to the strategy captured with the request.
     */
    private void onGpsSensorData(SamplingRequest samplingRequest, LocationEventData dataobj) throws Exception {
        String message = "Got location from GPS sensor " + String.valueOf(dataobj.getLocation());
        deliverLocation(dataobj.getLocation(), samplingRequest.strategy);
    }

    private void onGpsSensorError(Throwable error) throws Exception {
        FileLoggerApi.log(context, TAG, "Failed to get location from location sensor " +
                error.getLocalizedMessage());
    }

    private void stopGpsSensor() {
        if (gpsSensorSubscription != null && !gpsSensorSubscription.isDisposed()) {
            gpsSensorSubscription.dispose();
            gpsSensorSubscription = null;
        }
    }
}
