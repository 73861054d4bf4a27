/*
 * Runs bounded activity-recognition windows and activity-transition monitoring, using either
 * Google Play Services or an in-house sensor framework, chosen once from feature flags in the
 * constructor. Callers feed in an intent stream and a sampling-request stream. A sampling request
 * with a real strategy opens a detection window, and a NoOpStrategy request closes it. Each
 * recognised activity is published as a RealmActivityRecord on a subject obtained through
 * getActivityObservable. A window closes after TIMEOUT_MS or after a result with confidence of at
 * least 75. Transitions for five activity types are registered through a broadcast PendingIntent
 * or received from the sensor framework and rebroadcast as an app intent. stopAll tears down every
 * subscription and registration.
 */
package com.miritec.android.location.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.Task;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.database.RealmActivityRecord;
import com.miritec.android.location.strategies.NoOpStrategy;
import com.miritec.android.sensorframework.activity.ActivityResultEventData;
import com.miritec.android.sensorframework.activity_transition.ActivityTransitionResultEventData;
import com.miritec.android.sensorframework.sensor_provider.DefaultSensorProvider;
import com.miritec.android.sensorframework.sensor_provider.SensorManager2;
import com.miritec.android.sensorframework.sensor_provider.requests.ActivityRequest;
import com.miritec.android.sensorframework.sensor_provider.requests.ActivityTransitionRequest2;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.falx.FalxManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles activity recognition and activity transition updates.
 */
public class ActivityRecognitionProvider {

    private static final String TAG = "ActivityRecognitionProvider";
    /**
     * Upper bound on one detection window, in milliseconds; scheduleTimeout arms it each time
     * startActivityUpdates opens a window.
     */
    private static final int TIMEOUT_MS = 10000;
    private final Context context;

    //Persistent subscriptions
    private Disposable intentSubscription;
    /**
     * Each start method disposes its previous subscription before replacing it, so at most one of
     * each is live.
     */
    private Disposable samplingSubscription;
    private Disposable timeoutSubscription;


    //Results subject
    private PublishSubject<String> intentResultSubject;
    private PublishSubject<String> samplingStatusSubject;
    /**
     * Null until createActivityObservable or getActivityObservable runs, and publishActivity
     * writes to it directly, so one of them must be called before any activity result arrives.
     */
    private PublishSubject<RealmActivityRecord> activitySubject;
    private Observable<RealmActivityRecord> activityObservable;
    private com.google.android.gms.location.ActivityRecognitionClient activityClient;

    /**
     * True between a successful startActivityUpdates and the matching stopActivityUpdates; read
     * and written only inside those two synchronized methods, and it keeps duplicate requests from
     * stacking.
     */
    boolean detectionActive;
    private boolean supported;
    private boolean sensorProviderEnabled;
    private boolean activityInLocationEnabled;
    private boolean falxEnabled;
    private FalxManager falxMonitor;

    // Sensor Framework helpers
    PublishSubject<ActivityRequest> activityRequestSubject;
    /**
     * Created only when the sensor provider flag is on; startSensorTransitions depends on that.
     */
    PublishSubject<ActivityTransitionRequest2> samplingRequestSubject;
    private SensorManager2 sensorProvider;
    private Disposable transitionSubscription;
    private Disposable activityResultSubscription;


    public ActivityRecognitionProvider(Context context) {
        this.context = context;
        // The capability check needs hasAccelerometer and a SUCCESS from Play Services; when it
        // fails, every flag and client below stays unset and most public methods return early.
        supported = hasAccelerometer() &&
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

        if (supported) {

            // Flags are read once here; later flag-update intents restart transitions but do not
            // re-read these values.
            sensorProviderEnabled = Features.isEnabledForAnyCircle(context, "locationUseActivitySensor");

            activityInLocationEnabled = Features.isEnabledForAnyCircle(context, "activityRecognitionInLocation");
            if (sensorProviderEnabled) {
                sensorProvider = DefaultSensorProvider.getInstance(context).getManager();
            }
            if (activityInLocationEnabled) {
                falxEnabled = Features.isEnabledForAnyCircle(context, "falxBatteryMonitorAndroid");
                if (falxEnabled) {
                    falxMonitor = FalxManager.getInstance(context);
                    falxMonitor.logEvent("ActivityDetection", "activities-on");
                }
                // Exactly one activity source is prepared: the sensor-framework request subject or
                // the Play Services client, never both; the start and stop paths branch on
                // sensorProviderEnabled the same way.
                if (sensorProviderEnabled) {
                    activityRequestSubject = PublishSubject.create();
                    sensorProvider.register(activityRequestSubject);
                } else {
                    activityClient = com.google.android.gms.location.ActivityRecognition.getClient(context);
                }
            }

            if (sensorProviderEnabled) {
                samplingRequestSubject = PublishSubject.create();
                sensorProvider.register(samplingRequestSubject);
            }
            // Transitions start at construction only when the permission is already held;
            // otherwise they start when a later feature-flag intent finds it granted.
            if (hasActivityPermission()) {
                startTransitions();
            }

        } else {
            L360Log.logError(TAG, "Google API not available or activity detection not supported");
        }


        // Created even when unsupported, so the start methods can always return a non-null
        // subject.
        intentResultSubject = PublishSubject.create();
        samplingStatusSubject = PublishSubject.create();

        String msg = "activity recognition support " + supported + " enabled " + hasActivityPermission();
        FileLoggerApi.logMessage(context, TAG, msg);

    }


    /**
     * Subscribe to Intent messages representing activity detection results from Google AR and feature flag
     * updates.
     */
    public Observable<String> startIntentUpdates(Observable<Intent> intentMessages) {
        // The returned subject carries only error descriptions; because an Rx error ends the
        // subscription, intents stop being handled until this method is called again.
        if (!supported) {
            return intentResultSubject;
        }
        if (intentSubscription != null && !intentSubscription.isDisposed()) {
            intentSubscription.dispose();
        }
        intentSubscription = intentMessages
                //Filter AR and flagsUpdatedIntents only
                .filter(intent -> {
                    String action = intent.getAction();
                    // Matching on the suffix lets the action carry any prefix, presumably the
                    // app-specific one added by SharedIntents.getAppIntent.
                    return !TextUtils.isEmpty(action) && (action.endsWith(".SharedIntents.ACTION_DETECTED_ACTIVITIES") || action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED"));
                })

                .observeOn(Schedulers.computation())
                .subscribe(this::handleIntent,
                   this::onIntentError);

        return intentResultSubject;
    }

    private void handleIntent(Intent intent) throws Exception {
        String activity = "received " + intent + " on " + Thread.currentThread().getName();

        String action = intent.getAction();
        if (action.endsWith(".SharedIntents.ACTION_DETECTED_ACTIVITIES")) {
            //Extract the activity result and publish it
            ActivityRecognitionResult result = LocationUtils.extractActivityResult(context, intent);
            if (result != null) {
                publishActivity(result);
            }
        }
        else if (action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
            // Re-checks the permission on each flag update, so a permission granted after
            // construction starts transitions here.
            if (hasActivityPermission()) {
                startTransitions();
            }
        }

    }

    private void onIntentError(Throwable throwable) throws Exception {
        String errorDesc = LocationUtils.describeException(context, throwable);
        intentResultSubject.onNext(errorDesc);
    }


    /**
     * Starts (or restarts) a subscription to the provided sampling observable
     */
    public Observable<String> startSamplingRequests(Observable<LocationSampler.SamplingRequest> samplingRequests) {
        // Without the in-location flag, no activity source was prepared in the constructor, so
        // requests are not consumed at all.
        if (!supported || !activityInLocationEnabled) {
            return samplingStatusSubject;
        }

        if (samplingSubscription != null && !samplingSubscription.isDisposed()) {
            samplingSubscription.dispose();
        }

        samplingSubscription = samplingRequests
                .observeOn(Schedulers.computation())
                .subscribe(this::handleSamplingRequest,
                   this::onSamplingError);

        return samplingStatusSubject;

    }

    private void handleSamplingRequest(LocationSampler.SamplingRequest request) throws Exception {
        String msg = "Got sampling request on " + Thread.currentThread().getName();
        // A NoOpStrategy means location sampling is idle, so any running detection window is
        // closed as well.
        if (activityInLocationEnabled && !(request.strategy instanceof NoOpStrategy)) {
            startActivityUpdates();
        } else {
            stopActivityUpdates();
        }
    }

    private void onSamplingError(Throwable throwableThatShouldNotHappen) throws Exception {
        String errorDesc = LocationUtils.describeException(context, throwableThatShouldNotHappen);
        samplingStatusSubject.onNext(errorDesc);
    }

    /**
     * Creates the observable that delivers activity records, resubscribing on errors
     */
    public Observable<RealmActivityRecord> createActivityObservable() {
        // Each call replaces activitySubject, so publishActivity feeds only the newest stream;
        // hide keeps callers from casting the result back to a subject.
        activitySubject = PublishSubject.create();
        activityObservable = activitySubject.onErrorResumeNext((Function<Throwable, ObservableSource<RealmActivityRecord>>) this::resubscribeOnError);
        return activityObservable.hide();
    }

    /**
     * Builds a new subject and makes the errored stream continue from it, so existing subscribers
     * keep receiving records after an error.
     */
    private ObservableSource<RealmActivityRecord> resubscribeOnError(Throwable throwableThatShouldNotHappen) throws Exception {
        FileLoggerApi.logMessage(context, TAG, "Resetting the sampling request observable due to " + throwableThatShouldNotHappen.getMessage());
        return createActivityObservable();
    }

    /**
     * Returns the observable of activity records, creating it if needed
     */
    public Observable<RealmActivityRecord> getActivityObservable() {
        if (activityObservable == null) {
            createActivityObservable();
        }
        return activityObservable.hide();
    }

    /**
     * Disposing through sensorProvider.disposeAll ends the framework-side streams too; transitions
     * are removed only when the permission is held, matching the condition under which they were
     * started.
     */
    public void stopAll() {
        if (intentSubscription != null) {
            intentSubscription.dispose();
        }
        if (samplingSubscription != null) {
            samplingSubscription.dispose();
        }
        if (sensorProvider != null) {
            sensorProvider.disposeAll();
        }
        stopActivityUpdates();
        if (hasActivityPermission()) {
            stopTransitions();
        }


    }

    /**
     * Gets a pending intent that will redirect the activity detection messages to us.  The same pending intent
     * is used to remove activity updates
     */
    private PendingIntent createActivityPendingIntent() {
        // Request code 0 and the same action give a PendingIntent that matches on each call, which
        // lets stopActivityUpdates remove exactly the registration that startActivityUpdates made.
        Intent intent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_DETECTED_ACTIVITIES");
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    private boolean hasAccelerometer() {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            return false;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Despite its name, this requires both the accelerometer feature and a significant-motion
        // sensor; a missing SensorManager counts as supported.
        return sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) != null;
    }

    private boolean hasActivityPermission() {
        // Runtime permissions exist only from API 23, so on API 22 and below the permission is
        // treated as granted.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1?
                true : PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
    }


    @SuppressLint("MissingPermission")
    private synchronized void startActivityUpdates() {
        if (!supported || ! hasActivityPermission()) {
            return;
        }

        // A second request while a window is open only logs, so the running window keeps its
        // original timeout.
        if (detectionActive) {
            FileLoggerApi.logMessage(context,TAG,"Activity detection already in progress");
        } else {
            detectionActive = true;
            if (sensorProviderEnabled) {
                // The sensor path asks for results every 1000 ms; the Play Services path passes 0,
                // which requests the fastest rate it offers.
                requestActivityResult(1_000);
            } else {
                PendingIntent pendingIntent = createActivityPendingIntent();
                Task<Void> activityTask = activityClient.requestActivityUpdates(0, pendingIntent);
            }
            // Armed in both paths so a window never stays open past TIMEOUT_MS even if no
            // confident result comes.
            scheduleTimeout();
            if (falxEnabled) {
                falxMonitor.startSession("ActivityDetection");
            }
            FileLoggerApi.logMessage(context, TAG, "Requested activity updates");
        }
    }

    /**
     * Stops activity detection if it is running.
     */
    @SuppressLint("MissingPermission")
    private synchronized void stopActivityUpdates() {
        boolean hasPerm = hasActivityPermission();
        // Does nothing unless a window is open, so the timeout, a confident result and a NoOp
        // request can all call it without double-stopping.
        if (supported && hasPerm && detectionActive) {
            detectionActive = false;
            cancelTimeout();
            if (falxEnabled) {
                falxMonitor.endSession("ActivityDetection");
            }

            if (sensorProviderEnabled) {
                stopActivitySensor();
            } else {
                PendingIntent pendingIntent = createActivityPendingIntent();
                activityClient.removeActivityUpdates(pendingIntent);
                // Cancelling after removal means a later createActivityPendingIntent call builds a
                // fresh PendingIntent.
                pendingIntent.cancel();
            }

            FileLoggerApi.logMessage(context, TAG, "Stopped activity updates");
        }
    }

    private void scheduleTimeout() {
        // Observable.timer emits on RxJava's computation scheduler by default, so onTimeout runs
        // there and relies on stopActivityUpdates being synchronized.
        timeoutSubscription = Observable.timer(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .subscribe(this::onTimeout);
    }

    private void onTimeout(Long aLong) throws Exception {
        stopActivityUpdates();
    }

    private void cancelTimeout() {
        if (timeoutSubscription!=null && !timeoutSubscription.isDisposed()) {
            timeoutSubscription.dispose();
        }
    }

    /**
     * Builds the transition request for the tracked activity types
     */
    private ActivityTransitionRequest buildTransitionRequest() {
        // Array to hold the transitions
        List<ActivityTransition> transitions = new ArrayList<>();

        // Still
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );

        // Each of the five activity types gets an enter and an exit transition, giving ten in
        // total.
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()
        );

        // In vehicle
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()
        );

        // On bicycle
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()
        );

        // Walking
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()
        );

        // Running
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()
        );

        return new ActivityTransitionRequest(transitions);
    }

    @SuppressLint("MissingPermission")
    private void startTransitions() {
        // When the sensor framework handles transitions, any Play Services registration left from
        // an earlier run is removed so events are not delivered twice.
        if (sensorProviderEnabled) {
            startSensorTransitions();
            removeTransitionUpdates();
        } else {
            requestTransitionUpdates();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestTransitionUpdates() {
        //Request updates for the activityTransitionRequest
        Intent intent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_ACTIVITY_TRANSITION");
        // Request code 0 with the same action matches the PendingIntent that
        // removeTransitionUpdates looks up.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ActivityRecognitionClient client = com.google.android.gms.location.ActivityRecognition.getClient(context);
        Task<Void> task = client.requestActivityTransitionUpdates(buildTransitionRequest(), pendingIntent);
        // The outcome is only logged; failure leaves no retry and no state change.
        task.addOnSuccessListener(this::onTransitionRegistered);
        task.addOnFailureListener(this::onTransitionRegisterFailed);
    }

    private void onTransitionRegistered(Void aVoid) {
        FileLoggerApi.logMessage(context,TAG,"success registering for activity transitions");
    }

    private void onTransitionRegisterFailed(Exception e) {
        FileLoggerApi.logMessage(context, TAG, "Failed to register for activity transitions " + e.getLocalizedMessage());
    }

    private void stopTransitions() {
        if (sensorProviderEnabled) {
            stopTransitionSubscription();
        } else {
            removeTransitionUpdates();
        }
    }

    @SuppressLint("MissingPermission")
    private void removeTransitionUpdates() {
        //Unregister for the activityTransitionRequest if it was registered
        Intent intent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_ACTIVITY_TRANSITION");
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so with no earlier
        // registration there is nothing to remove and no client call is made.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            return;
        }
        ActivityRecognitionClient client = com.google.android.gms.location.ActivityRecognition.getClient(context);
        Task<Void> task = client.removeActivityTransitionUpdates(pendingIntent);
        task.addOnSuccessListener(aVoid -> onTransitionUnregistered(pendingIntent, aVoid));
        task.addOnFailureListener(this::onTransitionUnregisterFailed);
    }

    private void onTransitionUnregistered(PendingIntent pendingIntent, Void aVoid) {
        // Cancelling on success removes the PendingIntent, so a later removeTransitionUpdates
        // finds null and returns early.
        pendingIntent.cancel();
        FileLoggerApi.logMessage(context,TAG,"success unregistering for activity transitions");
    }

    private void onTransitionUnregisterFailed(Exception e) {
        L360Log.logError(TAG, e.getMessage());
        FileLoggerApi.logMessage(context, TAG, "failed to unregister for activity transitions");
    }

    boolean isTransitionRunning() {
        return transitionSubscription != null && !transitionSubscription.isDisposed();
    }

    private void startSensorTransitions() {

        // Guards against stacking a second framework subscription; stopTransitionSubscription
        // nulls the field so a later start can pass this check.
        if (isTransitionRunning()) {
            FileLoggerApi.logMessage(context, TAG, "Received start activity transition when already running; activityTransitionRequest : ");
            return;
        }

        ActivityTransitionRequest transitionRequest = buildTransitionRequest();

        // Needs samplingRequestSubject, which the constructor creates whenever the sensor
        // provider is enabled.
        samplingRequestSubject.onNext((new ActivityTransitionRequest2(this, transitionRequest, observable -> subscribeTransitions(transitionRequest, observable))));

    }

    /**
     * Called with the event observable handed to the request's callback; replaces
     * transitionSubscription.
     */
    private void subscribeTransitions(ActivityTransitionRequest activityTransitionRequest, Observable<ActivityTransitionResultEventData> events) throws Exception {
        FileLoggerApi.logMessage(context, TAG, "Requesting activity transitions: " + activityTransitionRequest);
        Scheduler scheduler = Schedulers.computation();
        transitionSubscription = events
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .filter(this::handleTransitionData)
                .map(ActivityRecognitionProvider::lastTransitionEvent)
                .subscribe(this::broadcastTransition,
                   ActivityRecognitionProvider::logTransitionError);

    }

    /**
     * Acts as a filter so that only results with at least one event reach lastTransitionEvent,
     * which indexes the list without checking it; every event is logged, but only the last one is
     * kept.
     */
    private boolean handleTransitionData(ActivityTransitionResultEventData data) throws Exception {
        ActivityTransitionResult result = data.getActivityTransitionResult();
        List<ActivityTransitionEvent> events = result != null? result.getTransitionEvents() : null;
        if (events != null && events.size() > 0) {
            for (ActivityTransitionEvent event : events) {
                FileLoggerApi.logMessage(context, TAG, LocationUtils.getActivityName(event.getActivityType()) +
                        (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER ? " enter" : " exit"));

            }
            return true;
        }
        return false;
    }

    /**
     * For example, events [STILL exit, IN_VEHICLE enter] give IN_VEHICLE enter; the filter
     * guarantees the list is non-empty.
     */
    private static ActivityTransitionEvent lastTransitionEvent(ActivityTransitionResultEventData data) throws Exception {
        List<ActivityTransitionEvent> events = data.getActivityTransitionResult().getTransitionEvents();
        return events.get(events.size() - 1);
    }

    private void broadcastTransition(ActivityTransitionEvent event) throws Exception {
        Intent intent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_SFW_ACTIVITY_TRANSITION");
        // Receivers must read these exact extra keys, spelled as written.
        intent.putExtra("transtionType", event.getTransitionType());
        intent.putExtra("activityType", event.getActivityType());
        context.sendBroadcast(intent);
    }

    private static void logTransitionError(Throwable throwable) throws Exception {
        L360Log.logError(TAG, throwable.getMessage());
    }

    private void stopTransitionSubscription() {
        if (transitionSubscription != null  && ! transitionSubscription.isDisposed()) {
            transitionSubscription.dispose();
            transitionSubscription = null;
        }
    }


    private void requestActivityResult(long timeDetectionIntervalMs) {
        // activityRequestSubject exists only when both the sensor flag and the in-location flag
        // are on; that holds here because startActivityUpdates is reached only through sampling
        // requests that require the in-location flag.
        activityRequestSubject.onNext((new ActivityRequest(this, timeDetectionIntervalMs, observable -> subscribeActivityResults(timeDetectionIntervalMs, observable))));
    }

    private void subscribeActivityResults(long timeDetectionIntervalMs, Observable<ActivityResultEventData> results) throws Exception {
        FileLoggerApi.logMessage(context, TAG, "Received activity result : " + timeDetectionIntervalMs );
        Scheduler scheduler = Schedulers.computation();
        activityResultSubscription = results
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)

                .subscribe(this::handleActivityData,
                   this::onActivitySensorError);

    }

    /**
     * Only results that LocationUtils.isMovingActivity accepts are published, so a non-moving
     * result neither reaches subscribers nor ends the window early.
     */
    private void handleActivityData(ActivityResultEventData data) throws Exception {
        ActivityRecognitionResult result = data.getActivityRecognitionResult();
        String activity = "Got activity update " + result;
        boolean okToPublish = LocationUtils.isMovingActivity(context, result);
        if (okToPublish) {
            publishActivity(result);
        }
    }

    private void onActivitySensorError(Throwable throwable) throws Exception {
        FileLoggerApi.logMessage(context, TAG, "Activity Sensor error " + throwable.getLocalizedMessage());

    }

    private void stopActivitySensor() {

        if (activityResultSubscription != null) {
            if (! activityResultSubscription.isDisposed()) {
                FileLoggerApi.logMessage(context, TAG, "Stopping activity sensor updates");
                activityResultSubscription.dispose();
            }
            // Cleared even when already disposed, so the field is null after every stop.
            activityResultSubscription = null;
        }
    }

    private void publishActivity(ActivityRecognitionResult result) {
        // Only the most probable activity is recorded; the other candidates in the result are
        // dropped.
        DetectedActivity act = result.getMostProbableActivity();
        RealmActivityRecord record = new RealmActivityRecord();
        record.setType(act.getType());
        record.setConfidence(act.getConfidence());
        record.setTime(result.getTime());
        activitySubject.onNext(record);

        //A confident result ends the current detection
        if (result.getMostProbableActivity().getConfidence() >= 75) {
            // The record is published before the window closes; for example, confidence 80 stops
            // detection, while 60 leaves it open until another result or the timeout.
            stopActivityUpdates();
        }

    }


}
