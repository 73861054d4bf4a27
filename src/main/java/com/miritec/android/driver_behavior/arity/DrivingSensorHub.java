/*
 * Bridges the driving engine's sensor callbacks onto the app's reactive sensor manager. The
 * constructor registers one subject per stream with the manager; each register call pushes a
 * request onto its subject, and the request's callback subscribes the caller's listener to the
 * observable it receives. Each stream's Disposable doubles as its running flag, so a start while
 * live is only logged. Streams map to interface methods by code, not name: pause stops
 * transitions, connect stops location, disconnect stops activity recognition, resume stops
 * accelerometer, unregisterSensorListener starts gravity and release stops it.
 */
package com.miritec.android.driver_behavior.arity;

import android.content.Context;
import android.hardware.SensorEvent;
import android.location.Location;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.sensorframework.accelerometer.AccelerometerEventData;
import com.miritec.android.sensorframework.activity.ActivityResultEventData;
import com.miritec.android.sensorframework.activity_transition.ActivityTransitionResultEventData;
import com.miritec.android.sensorframework.gravity.GravityEventData;
import com.miritec.android.sensorframework.location.LocationEventData;
import com.miritec.android.sensorframework.sensor_provider.DefaultSensorProvider;
import com.miritec.android.sensorframework.sensor_provider.SensorManager2;
import com.miritec.android.sensorframework.sensor_provider.requests.AccelerometerRequest;
import com.miritec.android.sensorframework.sensor_provider.requests.ActivityRequest;
import com.miritec.android.sensorframework.sensor_provider.requests.ActivityTransitionRequest2;
import com.miritec.android.sensorframework.sensor_provider.requests.GravityRequest;
import com.miritec.android.sensorframework.sensor_provider.requests.LocationRequest2;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.FileLoggerApi;

import com.selrator.error.ErrorInfo;
import com.selrator.sensors.listener.SensorTransitionSource;
import com.selrator.sensors.listener.TransitionListener;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class DrivingSensorHub implements SensorTransitionSource {
    /**
     * Tag passed to every file-log and error-log call in this class.
     */
    private static final String TAG = "e";

    /**
     * Obtained once in the constructor; every request subject is registered with it, and destroy()
     * calls its disposeAll().
     */
    private final SensorManager2 sensorProvider;
    /**
     * A request pushed onto one of these subjects is the only way the hub asks the manager for
     * data; PublishSubject does not replay, so a request reaches only what is subscribed at the
     * moment onNext runs.
     */
    private final PublishSubject<AccelerometerRequest> accelEvents = PublishSubject.create();
    private final PublishSubject<LocationRequest2> locationEvents = PublishSubject.create();
    private final PublishSubject<ActivityRequest> activityEvents = PublishSubject.create();
    private final PublishSubject<GravityRequest> gravityEvents = PublishSubject.create();
    private final PublishSubject<ActivityTransitionRequest2> activityTransitionEvents = PublishSubject.create();
    private final Context context;
    /**
     * Fixed at construction; when false the transition subject is never registered and
     * registerActivityTransitions does nothing, so its listener receives neither results nor
     * errors.
     */
    private final boolean activityTransitionEnabled;

    /**
     * A non-null, undisposed disposable marks its stream as running and is the handle the matching
     * stop method disposes; null means never started or already stopped.
     */
    private Disposable accelDisposable;
    private Disposable locationDisposable;
    private Disposable activityDisposable;
    private Disposable gravityDisposable;
    private Disposable activityTransitionDisposable;

    public DrivingSensorHub(Context context) {
        // Keeping the application context means the hub does not hold on to a shorter-lived
        // context such as an Activity that the caller passed in.
        this.context = context.getApplicationContext();
        this.activityTransitionEnabled =
                !Features.isEnabledForAnyCircle(this.context, "dvbTransitionApiKillswitch");
        sensorProvider = DefaultSensorProvider.getInstance(this.context).getManager();

        // Registration happens before any request method can be called, so no request is emitted
        // onto a subject the manager has not yet been handed.
        sensorProvider.register(accelEvents);
        sensorProvider.register(locationEvents);
        sensorProvider.register(activityEvents);
        sensorProvider.register(gravityEvents);
        if (activityTransitionEnabled) {
            sensorProvider.register(activityTransitionEvents);
        }
    }

    @Override
    public void registerActivityTransitions(TransitionListener<ActivityTransitionResult> listener, ActivityTransitionRequest activityTransitionRequest) {
        if (activityTransitionEnabled) {
            // The request carries this hub, the platform transition request and a callback; when
            // the callback receives the event observable, startActivityTransition subscribes the
            // listener to it.
            activityTransitionEvents.onNext(new ActivityTransitionRequest2(this, activityTransitionRequest, observable ->
                    startActivityTransition(activityTransitionRequest, listener, observable)));
        }
    }

    private void startActivityTransition(ActivityTransitionRequest activityTransitionRequest, TransitionListener<ActivityTransitionResult> listener, Observable<ActivityTransitionResultEventData> observable) throws Exception {
        // Only the first start subscribes; a later one while the stream is live is just logged, so
        // its request and listener are dropped and the first listener keeps receiving events.
        if (!isActivityTransitionRunning()) {
            FileLoggerApi.logMessage(context, TAG,
                    "Received start activity transition when not yet running" + "; activityTransitionRequest : " + activityTransitionRequest);
            Consumer<Throwable> errorConsumer = throwable -> onActivityTransitionError(listener, throwable);
            Consumer<ActivityTransitionResultEventData> dataConsumer = data -> dispatchActivityTransition(listener, data);
            // Subscription and disposal both run on the computation scheduler, so the listener is
            // called off the caller's thread. After an error RxJava marks the lambda subscriber
            // disposed, so the running check turns false and a new request can subscribe again.
            activityTransitionDisposable = observable
                    .subscribeOn(Schedulers.computation())
                    .unsubscribeOn(Schedulers.computation())
                    .subscribe(dataConsumer, errorConsumer);
        } else {
            FileLoggerApi.logMessage(context, TAG,
                    "Received start activity transition when already running" + "; activityTransitionRequest : " + activityTransitionRequest);
        }
    }

    private static void onActivityTransitionError(TransitionListener<ActivityTransitionResult> listener, Throwable throwable) throws Exception {
        // The numeric code is the throwable's hashCode and the text its localized message; the
        // listener is told before the error is logged.
        listener.onError(new ErrorInfo("activity transition sensor error", throwable.hashCode(), throwable.getLocalizedMessage()));
        L360Log.logError(TAG, throwable.getMessage());
    }

    private static void dispatchActivityTransition(TransitionListener<ActivityTransitionResult> listener, ActivityTransitionResultEventData data) throws Exception {
        // Unwraps the platform result from the event wrapper; every event is passed on without
        // filtering.
        listener.onResult(data.getActivityTransitionResult());
    }

    @Override
    public void pause() {
        // Does nothing when the stream is not running; the other four streams are left as they
        // are.
        if (isActivityTransitionRunning()) {
            activityTransitionDisposable.dispose();
            // Clearing the field lets the running check fail fast and lets the next request
            // subscribe.
            activityTransitionDisposable = null;
        }
    }

    @Override
    public void registerLocationUpdates(TransitionListener<Location> listener, long minTime, float minDistance) {
        // LocationRequest2 takes minDistance before minTime, the reverse of this method's
        // parameter order.
        locationEvents.onNext(new LocationRequest2(this, minDistance, minTime, observable ->
                startLocation(minTime, minDistance, listener, observable)));
    }

    private void startLocation(long minTime, float minDistance, TransitionListener<Location> listener, Observable<LocationEventData> observable) throws Exception {
        // Same start-once rule as the other streams: a second request while live keeps the first
        // minTime, minDistance and listener.
        if (!isLocationRunning()) {
            FileLoggerApi.logMessage(context, TAG,
                    "Received start location when not yet running" + "; minTime : " + minTime + ", minDistance : " + minDistance);
            Consumer<Throwable> errorConsumer = throwable -> onLocationError(listener, throwable);
            Consumer<LocationEventData> dataConsumer = data -> dispatchLocation(listener, data);
            locationDisposable = observable
                    .subscribeOn(Schedulers.computation())
                    .unsubscribeOn(Schedulers.computation())
                    .subscribe(dataConsumer, errorConsumer);
        } else {
            FileLoggerApi.logMessage(context, TAG,
                    "Received start location when already running" + "; minTime : " + minTime + ", minDistance : " + minDistance);
        }
    }

    private static void onLocationError(TransitionListener<Location> listener, Throwable throwable) throws Exception {
        listener.onError(new ErrorInfo("location sensor error", throwable.hashCode(), throwable.getLocalizedMessage()));
        L360Log.logError(TAG, throwable.getMessage());
    }

    private static void dispatchLocation(TransitionListener<Location> listener, LocationEventData data) throws Exception {
        // Forwards the Location held by the event wrapper to the listener.
        listener.onResult(data.getLocation());
    }

    @Override
    public void connect() {
        // Only the location subscription is disposed here; nothing is started.
        if (isLocationRunning()) {
            locationDisposable.dispose();
            locationDisposable = null;
        }
    }

    @Override
    public void registerActivityRecognition(TransitionListener<ActivityRecognitionResult> listener, long detectionIntervalMillis) {
        // The request carries the detection interval and this hub; startActivity subscribes the
        // listener when the callback runs.
        activityEvents.onNext(new ActivityRequest(this, detectionIntervalMillis, observable ->
                startActivity(detectionIntervalMillis, listener, observable)));
    }

    private void startActivity(long detectionIntervalMillis, TransitionListener<ActivityRecognitionResult> listener, Observable<ActivityResultEventData> observable) throws Exception {
        // A second request, even with a different detectionIntervalMillis, is only logged while
        // the first subscription is live.
        if (!isActivityRunning()) {
            FileLoggerApi.logMessage(context, TAG,
                    "Received start activity when not yet running" + "; detectionIntervalMillis : " + detectionIntervalMillis);
            Consumer<Throwable> errorConsumer = throwable -> onActivityError(listener, throwable);
            Consumer<ActivityResultEventData> dataConsumer = data -> dispatchActivity(listener, data);
            activityDisposable = observable
                    .subscribeOn(Schedulers.computation())
                    .unsubscribeOn(Schedulers.computation())
                    .subscribe(dataConsumer, errorConsumer);
        } else {
            FileLoggerApi.logMessage(context, TAG,
                    "Received start activity when already running" + "; detectionIntervalMillis : " + detectionIntervalMillis);
        }
    }

    private static void onActivityError(TransitionListener<ActivityRecognitionResult> listener, Throwable throwable) throws Exception {
        listener.onError(new ErrorInfo("activity sensor error", throwable.hashCode(), throwable.getLocalizedMessage()));
        L360Log.logError(TAG, throwable.getMessage());
    }

    private static void dispatchActivity(TransitionListener<ActivityRecognitionResult> listener, ActivityResultEventData data) throws Exception {
        listener.onResult(data.getActivityRecognitionResult());
    }

    @Override
    public void disconnect() {
        // Only activity recognition is stopped; calling it while that stream is idle does nothing.
        if (isActivityRunning()) {
            activityDisposable.dispose();
            activityDisposable = null;
        }
    }

    @Override
    public void registerSensorListener(TransitionListener<SensorEvent> listener, int samplingPeriod) {
        // AccelerometerRequest takes the sampling period first, unlike the location request, which
        // takes this hub first.
        accelEvents.onNext(new AccelerometerRequest(samplingPeriod, this, observable ->
                startAccel(samplingPeriod, listener, observable)));
    }

    private void startAccel(int samplingPeriod, TransitionListener<SensorEvent> listener, Observable<AccelerometerEventData> observable) throws Exception {
        // While an accelerometer subscription is live, a new sampling period or listener is
        // ignored and only logged.
        if (!isAccelRunning()) {
            FileLoggerApi.logMessage(context, TAG,
                    "Received start accel when not yet running" + "; samplingPeriod : " + samplingPeriod);
            Consumer<Throwable> errorConsumer = throwable -> onAccelError(listener, throwable);
            Consumer<AccelerometerEventData> dataConsumer = data -> dispatchAccel(listener, data);
            accelDisposable = observable
                    .subscribeOn(Schedulers.computation())
                    .unsubscribeOn(Schedulers.computation())
                    .subscribe(dataConsumer, errorConsumer);
        } else {
            FileLoggerApi.logMessage(context, TAG,
                    "Received start accel when already running" + "; samplingPeriod : " + samplingPeriod);
        }
    }

    private static void onAccelError(TransitionListener<SensorEvent> listener, Throwable throwable) throws Exception {
        listener.onError(new ErrorInfo("accel sensor error", throwable.hashCode(), throwable.getLocalizedMessage()));
        L360Log.logError(TAG, throwable.getMessage());
    }

    private static void dispatchAccel(TransitionListener<SensorEvent> listener, AccelerometerEventData data) throws Exception {
        // Accelerometer and gravity both deliver raw SensorEvent objects, so a listener passed to
        // both can tell them apart only through the event's sensor field.
        listener.onResult(data.getSensorEvent());
    }

    @Override
    public void resume() {
        // Disposing on the computation scheduler means sensor delivery may stop slightly after
        // this returns.
        if (isAccelRunning()) {
            accelDisposable.dispose();
            accelDisposable = null;
        }
    }

    @Override
    public void unregisterSensorListener(TransitionListener<SensorEvent> listener, int samplingPeriod) {
        // Emits a gravity request with the given sampling period; through startGravity the
        // listener is subscribed to gravity events rather than removed.
        gravityEvents.onNext(new GravityRequest(samplingPeriod, this, observable ->
                startGravity(samplingPeriod, listener, observable)));
    }

    private void startGravity(int samplingPeriod, TransitionListener<SensorEvent> listener, Observable<GravityEventData> observable) throws Exception {
        // While a gravity subscription is live, a further request is only logged and its listener
        // never receives events.
        if (!isGravityRunning()) {
            FileLoggerApi.logMessage(context, TAG,
                    "Received start gravity when not yet running" + "; samplingPeriod : " + samplingPeriod);
            Consumer<Throwable> errorConsumer = throwable -> onGravityError(listener, throwable);
            Consumer<GravityEventData> dataConsumer = data -> dispatchGravity(listener, data);
            gravityDisposable = observable
                    .subscribeOn(Schedulers.computation())
                    .unsubscribeOn(Schedulers.computation())
                    .subscribe(dataConsumer, errorConsumer);
        } else {
            FileLoggerApi.logMessage(context, TAG,
                    "Received start gravity when already running" + "; samplingPeriod : " + samplingPeriod);
        }
    }

    private static void onGravityError(TransitionListener<SensorEvent> listener, Throwable throwable) throws Exception {
        listener.onError(new ErrorInfo("gravity sensor error", throwable.hashCode(), throwable.getLocalizedMessage()));
        L360Log.logError(TAG, throwable.getMessage());
    }

    private static void dispatchGravity(TransitionListener<SensorEvent> listener, GravityEventData data) throws Exception {
        listener.onResult(data.getSensorEvent());
    }

    @Override
    public void release() {
        // Only the gravity stream is stopped; calling it while gravity is idle does nothing.
        if (isGravityRunning()) {
            gravityDisposable.dispose();
            gravityDisposable = null;
        }
    }

    /**
     * A disposable that exists but is already disposed, as after a stream error, counts as not
     * running.
     */
    private boolean isAccelRunning() {
        return accelDisposable != null && !accelDisposable.isDisposed();
    }

    private boolean isLocationRunning() {
        return locationDisposable != null && !locationDisposable.isDisposed();
    }

    private boolean isActivityRunning() {
        return activityDisposable != null && !activityDisposable.isDisposed();
    }

    private boolean isActivityTransitionRunning() {
        return activityTransitionDisposable != null && !activityTransitionDisposable.isDisposed();
    }

    private boolean isGravityRunning() {
        return gravityDisposable != null && !gravityDisposable.isDisposed();
    }

    public void destroy() {
        // Teardown is handed to the manager; the disposable fields are not cleared here, so each
        // running check still rests on whether its own disposable reports disposed.
        sensorProvider.disposeAll();
    }
}
