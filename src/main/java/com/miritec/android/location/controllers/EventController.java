/*
 * Runs as an unbound Android service that, on its first start command, wires a set of location
 * components into reactive streams on one background handler thread, then forwards every intent
 * that has an action into that network. Intents from a dynamically registered broadcast receiver
 * and from start commands enter one PublishSubject. The strategy, sampling, filter, transport,
 * store, geofence, activity, movement, heartbeat, UI and batching components subscribe to it and
 * to each other's output streams. Each wiring call returns a stream of error messages, and each
 * message runs a handler that rebuilds the affected stream and re-subscribes its consumers. The
 * service stops itself for logged-out users and shuts down every component's thread in onDestroy.
 */
package com.miritec.android.location.controllers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import com.miritec.android.core360.Event;
import com.miritec.android.location.activity.ActivityRecognitionProvider;
import com.miritec.android.location.activity.LocalGeofenceProvider;
import com.miritec.android.location.activity.LocationSampler;
import com.miritec.android.location.activity.MovementDetector;
import com.miritec.android.location.batching.LocationStrategyPair;
import com.miritec.android.location.batching.UserRequestTracker;
import com.miritec.android.location.database.LocationStore;
import com.miritec.android.location.database.RealmActivityRecord;
import com.miritec.android.location.network.SendResult;
import com.miritec.android.location.strategies.BaseStrategy;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.UserIdentityHelper;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Core processing of the library is built on a stream of intents, fed through
 * a broadcast receiver and through start commands. The stream is piped into
 * the strategy, sampling, filtering, transport, geofence, activity, movement,
 * heartbeat and batching controllers and into the location store.
 *
 * This service takes care of the background processing for the library.
 */
public class EventController extends Service {
    /**
     * Set once the first start command has attempted setupPipeline, so the pipeline is built at
     * most once per service instance; onCreate clears it.
     */
    private boolean initialized;

    /**
     * Single background-priority thread whose looper backs the intent stream, the scheduler used
     * by every wiring subscription and the foreground-notification timer; created in setupPipeline
     * and quit in onDestroy.
     */
    private HandlerThread handlerThread;

    private StrategyController strategyController;
    private SampleController sampleController;
    /**
     * Shared store instance: the strategy, filter, transport, UI, movement and batching
     * controllers all receive this same object in their constructors.
     */
    private LocationStore locationStore;
    private LocationSampler locationProvider;
    private LocalGeofenceProvider localGeofenceProvider;
    private FilterController filterController;
    private LocationTransportController transportController;
    private UiLocationUpdateController uiLocationUpdateController;
    private LocationProvidersHandler backgroundRestrictionsHandler;
    private ActivityRecognitionProvider activityRecognitionProvider;
    private MovementDetector movementDetectionProvider;
    private HeartbeatController heartbeatController;
    private BatchedLocationsController batchedLocationsController;

    /**
     * Lazily built view of intentSubject moved onto the handler thread. It is nulled and rebuilt
     * on error or reset, so other code should read it through getIntentObservable.
     */
    private Observable<Intent> intentObservable;
    /**
     * Holds the wiring subscriptions made in setupPipeline and the notification timers from
     * onStartCommand, so one dispose call in onDestroy ends all of them.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Entry point for all intents: both the broadcast receiver and onStartCommand push into
     * whichever subject this field holds at that moment, so replacing it redirects new intents to
     * the new subscribers.
     */
    private PublishSubject<Intent> intentSubject;
    /**
     * Created on the first start command, before setupPipeline, because the sample and batched
     * controllers are handed this instance during setup.
     */
    private UserRequestTracker notificationHelper;

    /**
     * Builds the intent observable on first use; handlerThread must already be started, since
     * initIntentObservable reads its looper.
     */
    Observable<Intent> getIntentObservable() {
        if (intentObservable == null) {
            initIntentObservable();
        }
        return intentObservable;
    }

    /**
     * Registered in setupPipeline for connectivity and screen-on broadcasts, plus provider,
     * power-save, power, airplane-mode, battery and shutdown broadcasts on API 26 and later. Null
     * intents, intents without an action, and all intents while the user is logged out are dropped
     * here.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && SettingsProvider.isLoggedIn(EventController.this)) {
                FileLoggerApi.logMessage(context, "EventController", "Received intent " + intent);
                // Registered without a Handler, so this runs on the main thread, the same thread
                // as onStartCommand; setupPipeline has therefore already created intentSubject by
                // the time any broadcast arrives.
                intentSubject.onNext(intent);
            }
        }
    };

    private void initIntentObservable() {
        // A PublishSubject does not replay, so an intent pushed before a consumer subscribes never
        // reaches that consumer; this is why setupPipeline subscribes every consumer before
        // onStartCommand forwards the first intent.
        intentSubject = PublishSubject.create();
        Looper looper = handlerThread.getLooper();
        // observeOn and subscribeOn the handler looper move all downstream work off the main
        // thread where onNext is called. If the upstream fails, onErrorResumeNext switches
        // subscribers to a freshly built observable instead of terminating them.
        this.intentObservable = intentSubject
                .observeOn(AndroidSchedulers.from(looper))
                .subscribeOn(AndroidSchedulers.from(looper))
                .onErrorResumeNext(this::onIntentError);
    }

    /**
     * Drops the broken observable and returns a new one; getIntentObservable then creates a new
     * subject, so later intents go to it and the old subject receives nothing more.
     */
    private ObservableSource onIntentError(Throwable e) throws Exception {
        FileLoggerApi.logMessage(this, "EventController", "Resetting the intent observable due to " + e.getMessage());
        intentObservable = null;
        return getIntentObservable();
    }

    /**
     * Replaces the subject and observable together and re-subscribes each of the ten intent
     * consumers to the new stream, then reports the reset, with the failing component's name and
     * error message, as a metrics event and a user property. Consumers still attached to the old
     * subject stop receiving intents because nothing pushes into it any more.
     */
    private void resetIntentObservable(String source, String message) {
        this.intentObservable = null;
        initIntentObservable();

        locationProvider.subscribeToIntents(intentObservable);
        strategyController.observeIntents(intentObservable);
        locationStore.observeIntents(intentObservable);
        localGeofenceProvider.listenForIntents(intentObservable);
        uiLocationUpdateController.observeIntents(intentObservable);
        backgroundRestrictionsHandler.observeIntents(intentObservable);
        activityRecognitionProvider.startIntentUpdates(intentObservable);
        movementDetectionProvider.subscribeToIntents(intentObservable);
        heartbeatController.heartbeatStream(intentObservable);
        batchedLocationsController.observeIntents(intentObservable);

        MetricsApi.trackAnswersEvent(
                EventController.this,
                "intent-obs-reset",
                "source", source,
                "error", message);
        UserIdentityHelper.setUserProperty(this, "intent-obs-reset");

    }


    /**
     * Asks the strategy controller for its strategy stream again and re-subscribes the three
     * consumers of strategies: the sample, heartbeat and batched controllers. An error from any
     * one of those three resets all of them.
     */
    private void resetStrategyObservable(String source, String message) {
        Observable<BaseStrategy> strategyObservable = strategyController.getStrategyStream();
        sampleController.sampleRequests(strategyObservable);
        heartbeatController.strategyStream(strategyObservable);
        batchedLocationsController.observeStrategies(strategyObservable);

        MetricsApi.trackAnswersEvent(
                this,
                "strat-obs-reset",
                "source", source,
                "error", message);
        UserIdentityHelper.setUserProperty(this, "strat-obs-reset");
    }

    /**
     * Rebuilds the raw location stream from the sampler and re-attaches both of its consumers, the
     * filter and the store's raw-sample observer, matching the two subscriptions to
     * getLocationObservable in setupPipeline.
     */
    private void resetSampleObservable(String source, String message) {
        Observable<LocationStrategyPair> locationUpdateObservable = this.locationProvider.recreateLocationObservable();
        filterController.filter(locationUpdateObservable);
        locationStore.observeRawSamples(locationUpdateObservable);

        MetricsApi.trackAnswersEvent(
                this,
                "sample-obs-reset",
                "source", source,
                "error", message);
        UserIdentityHelper.setUserProperty(this, "sample-obs-reset");
    }

    /**
     * Rebuilds the transport controller's send-result stream and re-attaches all five consumers:
     * strategy, geofence, store, movement and batching. An error reported by any one of them
     * resets all five, not only the one that failed.
     */
    private void resetSendResultObservable(String source, String message) {
        Observable<SendResult> sendResultObservable = transportController.createSendResults();
        strategyController.observeSendResults(sendResultObservable);
        localGeofenceProvider.listenForPlaces(sendResultObservable);
        locationStore.observeSentSamples(sendResultObservable);
        movementDetectionProvider.subscribeToNetwork(sendResultObservable);
        batchedLocationsController.observeSendResults(sendResultObservable);

        MetricsApi.trackAnswersEvent(
                this,
                "send-res-obs-reset",
                "source", source,
                "error", message);
        UserIdentityHelper.setUserProperty(this, "send-res-obs-reset");
    }

    /**
     * The filter controller produces a new filtered stream, which again feeds the UI update
     * controller and the store's filtered-sample observer.
     */
    private void resetFilteredObservable(String source, String message) {
        Observable<LocationStrategyPair> filteredLocationObservable = filterController.resetFiltered();
        uiLocationUpdateController.setLocationSource(filteredLocationObservable);
        locationStore.observeFilteredSamples(filteredLocationObservable);

        MetricsApi.trackAnswersEvent(
                this,
                "filtered-obs-reset",
                "source", source,
                "error", message);
        UserIdentityHelper.setUserProperty(this, "filtered-obs-reset");
    }

    /**
     * Rebuilds the sampling-request stream from the sample controller for its two consumers, the
     * location sampler and activity recognition.
     */
    private void resetSampleRequestObservable(String source, String message) {
        Observable<LocationSampler.SamplingRequest> samplingRequestObservable = sampleController.resetSamples();
        locationProvider.subscribeToSamplingRequests(samplingRequestObservable);
        activityRecognitionProvider.startSamplingRequests(samplingRequestObservable);

        MetricsApi.trackAnswersEvent(
                this,
                "sample-req-obs-reset",
                "source", source,
                "error", message);
        UserIdentityHelper.setUserProperty(this, "sample-req-obs-reset");
    }

    private void resetActivityObservable(String source, String message) {
        // Activity recognition builds a new activity-record stream, and the store is its only
        // consumer.
        Observable<RealmActivityRecord> activityRecognitionObservable = activityRecognitionProvider.createActivityObservable();
        locationStore.observeActivities(activityRecognitionObservable);
    }

    private void resetPostedLocationObservable(String source, String message) {
        // Rebuilds the transport controller's stream of posted JSON locations; the batched
        // locations controller is its only consumer.
        Observable<JSONObject> postedLocationObservable = transportController.createPostedLocations();
        batchedLocationsController.observeJsonLocations(postedLocationObservable);

        MetricsApi.trackAnswersEvent(
                this,
                "posted-loc-obs-reset",
                "source", source,
                "error", message);
        UserIdentityHelper.setUserProperty(this, "posted-loc-obs-reset");
    }

    @Override
    public void onCreate() {
        FileLoggerApi.logMessage(this, "EventController", "Service onCreate");
        super.onCreate();
        // onCreate only clears the flag; all wiring waits for onStartCommand, which creates the
        // notification helper that setupPipeline needs.
        initialized = false;
        UserIdentityHelper.setUserEmail(this, "EventController Lifecycle");
    }

    @Override
    public void onDestroy() {
        FileLoggerApi.logMessage(this, "EventController", "Service onDestroy");
        // Every component is null-checked, so teardown also works for a service that was created
        // but never set up, since setupPipeline only runs from onStartCommand.
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        if (intentReceiver != null) {
            AndroidUtils.safeUnregisterReceiver("EventController", this, intentReceiver);
        }
        if (compositeDisposable != null) {
            // Once these subscriptions are disposed the error handlers can no longer run, so the
            // components shutting down below cannot trigger stream rebuilds.
            compositeDisposable.dispose();
        }
        if (strategyController != null) {
            strategyController.quitThread();
        }
        if (sampleController != null) {
            sampleController.quitThread();
        }
        if (locationStore != null) {
            locationStore.quitThread();
        }
        if (locationProvider != null) {
            locationProvider.quitThread();
        }
        if (localGeofenceProvider != null) {
            localGeofenceProvider.quitThread();
        }
        if(filterController != null) {
            filterController.quitThread();
        }
        if (transportController != null) {
            transportController.quitThread();
        }
        if (uiLocationUpdateController != null) {
            uiLocationUpdateController.quitThread();
        }
        if (backgroundRestrictionsHandler != null) {
            backgroundRestrictionsHandler.stop();
        }
        if (activityRecognitionProvider != null) {
            activityRecognitionProvider.stopAll();
        }
        if (movementDetectionProvider != null) {
            movementDetectionProvider.dispose();
        }
        if (heartbeatController != null) {
            heartbeatController.dispose();
        }
        if (batchedLocationsController != null) {
            batchedLocationsController.quitThread();
        }


        UserIdentityHelper.setUserPhone(this, "EventController Lifecycle");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets no processing: the service stops itself, and START_NOT_STICKY asks
        // the system not to recreate it after it is killed.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (notificationHelper == null) {
            notificationHelper = new UserRequestTracker(this);
        }
        // For a foreground start the notification helper gains an EventController user before
        // anything else runs; the timer below removes that user six seconds later.
        boolean foregroundService = SharedIntents.isStartingForeground(intent);
        if (foregroundService) {
            FileLoggerApi.logMessage(this, "EventController", "showing dummy fgsvc notification");
            notificationHelper.addUser("EventController");
        }

        // Setup runs once. The finally block marks it done even if setupPipeline throws, so a
        // failure is not retried on later start commands, while the exception still propagates out
        // of this call.
        if (!initialized) {
            try {
                FileLoggerApi.logMessage(this, "EventController", "Service init");
                setupPipeline();
            } finally {
                initialized = true;
            }
        }

        if (foregroundService) {
            // Scheduled after setup because compositeDisposable and handlerThread exist only once
            // setupPipeline has run. The timer is disposed with everything else in onDestroy, so a
            // service destroyed within six seconds never reaches removeUser.
            compositeDisposable.add(Observable.timer(6, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.from(handlerThread.getLooper()))
                    .subscribe(this::stopForegroundNotification,
                            this::logNotificationCancelError));
        }

        // Logged-out users get through only with the UNAUTHENTICATED event. For example, a
        // logged-out start with any other event stops the service, while a logged-out
        // UNAUTHENTICATED start is logged and forwarded like any other intent.
        if (!SettingsProvider.isLoggedIn(this) && !Event.matches(this, intent, Event.UNAUTHENTICATED)) {
            UserIdentityHelper.setUserProperty(this, "User not logged in. stopping...");
            stopServiceDeferred(foregroundService);
        } else {
            FileLoggerApi.logMessage(EventController.this, "EventController", "Received intent = " + intent);
            // Only intents with an action are forwarded, matching the rule the broadcast receiver
            // applies.
            if (intent.getAction() != null) {
                intentSubject.onNext(intent);
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Timer callback; the emitted tick value is ignored and the EventController user is removed
     * from the helper.
     */
    private void stopForegroundNotification(Long aLong) throws Exception {
        notificationHelper.removeUser("EventController");
    }

    private void logNotificationCancelError(Throwable throwable) throws Exception {
        FileLoggerApi.logMessage(this, "EventController", "error canceling dummy fgsvc notification " + throwable.getLocalizedMessage());
    }

    /**
     * Order matters here: the receiver is registered, the handler thread is started before
     * getIntentObservable needs its looper, the store is built before the components that take it,
     * and every consumer is subscribed before strategyController.restart and before onStartCommand
     * pushes the first intent.
     */
    private void setupPipeline() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The power, provider, airplane-mode, battery and shutdown actions are added only on API
        // 26 and later; older devices get connectivity and screen-on only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
            intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        }
        registerReceiver(intentReceiver, intentFilter);

        // The looper this code needs becomes available only after start, so start must come before
        // any scheduler is built from it.
        handlerThread = new HandlerThread("EventController", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        // This scheduler runs on the handler thread's looper; each wiring subscription below is
        // subscribed on it, and most also observe their error messages on it.
        Scheduler mainThread = AndroidSchedulers.from(handlerThread.getLooper());

        /* component initialization */
        locationStore = new LocationStore(this);
        // The store is built first because this controller and most later components take it in
        // their constructor.
        strategyController = new StrategyController(this, locationStore);
        locationProvider = new LocationSampler(this);

        /* add upstream subscriptions */

        Observable<Intent> intentStream = getIntentObservable();
        // Created after the intent stream and before any subscription is added to it.
        compositeDisposable = new CompositeDisposable();

        /* location provider: pipe intents into location provider */
        compositeDisposable.add(locationProvider.subscribeToIntents(intentStream)
                .observeOn(mainThread)
                .subscribeOn(mainThread)
                .subscribe(message -> onLocationProviderError(this, message)));

        /* strategy controller: pipe intents into strategy controller  */
        compositeDisposable.add(strategyController.observeIntents(intentStream)
                .observeOn(mainThread)
                .subscribeOn(mainThread)
                .subscribe(message -> onStrategyControllerError(this, message)));

        /* location store: pipe intents into database */
        compositeDisposable.add(locationStore.observeIntents(intentStream)
                .observeOn(mainThread)
                .subscribeOn(mainThread)
                .subscribe(message -> onLocationStoreError(this, message)));

        /* sample controller: pipe strategies into sample manager */
        sampleController = new SampleController(this);
        // notificationHelper is non-null here because onStartCommand creates it before calling
        // setupPipeline.
        sampleController.setNotifier(notificationHelper);
        // getStrategyStream is called once for each strategy consumer: here, and again for the
        // heartbeat and batched controllers below.
        compositeDisposable.add(sampleController.sampleRequests(strategyController.getStrategyStream())
                .observeOn(mainThread)
                .subscribeOn(mainThread)
                .subscribe(message -> onSampleControllerError(this, message)));

        /* subscribe location provider to sampling requests */
        compositeDisposable.add(locationProvider.subscribeToSamplingRequests(sampleController.getSamples())
                .observeOn(mainThread)
                .subscribeOn(mainThread)
                .subscribe(message -> onLocationProviderSamplingError(this, message)));

        /* subscribe filter to location updates */
        filterController = new FilterController(this, locationStore);
        // getLocationObservable feeds both the filter and, further down, the store's raw-sample
        // observer, which is why the raw-stream reset re-attaches both.
        compositeDisposable.add(filterController.filter(locationProvider.getLocationObservable())
                .observeOn(mainThread)
                .subscribeOn(mainThread)
                .subscribe(message -> onFilterControllerError(this, message)));

        /* subscribe transport controller to sendable samples */
        transportController = new LocationTransportController(this, locationStore);
        // Only samples the filter marks sendable reach the transport controller; its send results
        // then fan out to five consumers below.
        compositeDisposable.add(transportController.observeLocations(filterController.getSendableSamples())
                .observeOn(mainThread)
                .subscribeOn(mainThread)
                .subscribe(message -> onTransportControllerError(this, message)));

        /* subscribe strategy controller to send results */
        compositeDisposable.add(strategyController.observeSendResults(transportController.getSendResults())
                .observeOn(mainThread)
                .subscribeOn(mainThread)
                .subscribe(message -> onStrategyResultError(this, message)));

        /* local geofence provider: listen for send results */
        localGeofenceProvider = new LocalGeofenceProvider(this);
        // The geofence provider is wired twice, to send results here and to intents below, and
        // each error goes to a different handler.
        compositeDisposable.add(localGeofenceProvider.listenForPlaces(transportController.getSendResults())
                .observeOn(mainThread)
                .subscribeOn(mainThread)
                .subscribe(message -> onGeofenceResultError(this, message)));

        /* local geofence provider: listen for intent updates */
        compositeDisposable.add(localGeofenceProvider.listenForIntents(intentStream)
                .observeOn(mainThread)
                .subscribeOn(mainThread)
                .subscribe(message -> onGeofenceIntentError(this, message)));

        // The UI controller watches both the intent stream and the filtered location stream, each
        // with its own error handler.
        uiLocationUpdateController = new UiLocationUpdateController(this, locationStore);
        compositeDisposable.add(uiLocationUpdateController.observeIntents(intentStream)
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onUiIntentError(this , message)));

        /* subscribe to filtered location stream */
        compositeDisposable.add(uiLocationUpdateController.setLocationSource(filterController.getFilteredSamples())
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onUiFilteredError(this, message)));

        /* subscribe locationstore to raw samples */
        compositeDisposable.add(locationStore.observeRawSamples(locationProvider.getLocationObservable())
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onLocationStoreSampleError(this, message)));

        /* subscribe locationstore to filtered samples */
        compositeDisposable.add(locationStore.observeFilteredSamples(filterController.getFilteredSamples())
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onLocationStoreFilteredError(this, message)));

        /* subscribe locationstore to sent samples */
        compositeDisposable.add(locationStore.observeSentSamples(transportController.getSendResults())
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onLocationStoreResultError(this, message)));

        /* subscribe handler to provider intents */
        backgroundRestrictionsHandler = new LocationProvidersHandler(this);
        // The providers handler consumes only intents; its errors reset the whole intent stream.
        compositeDisposable.add(backgroundRestrictionsHandler.observeIntents(intentStream)
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onLocationListenerError(this, message)));

        /* activity listener */
        activityRecognitionProvider = new ActivityRecognitionProvider(this);
        // Activity recognition takes intents and sampling requests, and its activity records are
        // piped into the store below.
        compositeDisposable.add(activityRecognitionProvider.startIntentUpdates(intentStream)
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onActivityListenerError(this, message)));

        /* activity listener: sampling requests */
        compositeDisposable.add(activityRecognitionProvider.startSamplingRequests(sampleController.getSamples())
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onActivitySamplingError(this, message)));

        /* activity listener: pipe activity updates into location store */
        compositeDisposable.add(locationStore.observeActivities(activityRecognitionProvider.getActivityObservable())
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onActivityLocationStoreError(this, message)));

        /* motion detection */
        movementDetectionProvider = new MovementDetector(this, locationStore);
        // Movement detection listens to intents and to send results, so its two errors go to the
        // intent and send-result resets respectively.
        compositeDisposable.add(movementDetectionProvider.subscribeToIntents(intentStream)
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onMovementListenerError(this, message)));
        compositeDisposable.add(movementDetectionProvider.subscribeToNetwork(transportController.getSendResults())
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onMovementResultError(this, message)));

        /* heartbeats */
        heartbeatController = new HeartbeatController(this);
        // Heartbeats combine intents and the current strategy stream.
        compositeDisposable.add(heartbeatController.heartbeatStream(intentStream)
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onHeartbeatIntentError(this, message)));
        compositeDisposable.add(heartbeatController.strategyStream(strategyController.getStrategyStream())
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onHeartbeatStrategyError(this, message)));

        /* batched location updates */
        batchedLocationsController = new BatchedLocationsController(this, locationStore);
        // Receives the same helper as the sample controller, so both report to one user tracker.
        batchedLocationsController.setListener(notificationHelper);
        compositeDisposable.add(batchedLocationsController.observeSendResults(transportController.getSendResults())
                .subscribeOn(mainThread).subscribe(message -> onBatchedResultError(this, message)));
        compositeDisposable.add(batchedLocationsController.observeJsonLocations(transportController.getPostedLocations())
                .subscribeOn(mainThread).subscribe(message -> onBatchedPostedError(this, message)));
        compositeDisposable.add(batchedLocationsController.observeIntents(intentStream)
                .subscribeOn(mainThread).subscribe(message -> onBatchedIntentError(this, message)));
        compositeDisposable.add(batchedLocationsController.observeStrategies(strategyController.getStrategyStream())
                .observeOn(mainThread).subscribeOn(mainThread)
                .subscribe(message -> onBatchedStrategyError(this, message)));

        // Called last, after every consumer of the strategy, sampling, sendable and send-result
        // streams has subscribed.
        strategyController.restart();

        FileLoggerApi.logMessage(this, "EventController", "Service initialized");
    }

    /**
     * Each handler below logs the message and rebuilds the stream the failing subscription reads,
     * naming the component as source. For example, this error resets the intent stream for all ten
     * intent consumers, not only the sampler.
     */
    private void onLocationProviderError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "Resetting the intent observable, error on location provider " + message);
        resetIntentObservable(LocationSampler.TAG, message);
    }

    private void onStrategyControllerError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the intent observable, error on strategy controller " + message);
        resetIntentObservable("StrategyController", message);
    }

    private void onLocationStoreError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the intent observable, error on location store " + message);
        resetIntentObservable(LocationStore.TAG, message);
    }

    private void onSampleControllerError(Context context, String message) throws Exception {
        // A sample-controller error is treated as a problem with the strategy stream it reads, not
        // with its own sampling output.
        FileLoggerApi.logMessage(context, "EventController", "resetting the running strategy observable, error on sample controller " + message);
        resetStrategyObservable(SampleController.TAG, message);
    }

    private void onLocationProviderSamplingError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the sampling request observable, error on location provider " + message);
        resetSampleRequestObservable(LocationSampler.TAG, message);
    }

    private void onFilterControllerError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the location updates observable, error on filter controller " + message);
        resetSampleObservable("FilterController", message);
    }

    private void onTransportControllerError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the sendable location observable, error on transport controller " + message);
        // Only the sendable stream is rebuilt; the transport controller is its one consumer.
        transportController.observeLocations(filterController.resetSendable());
    }

    private void onStrategyResultError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the send result observable, error on strategy controller " + message);
        resetSendResultObservable("StrategyController", message);
    }

    private void onGeofenceResultError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the send result observable, error on local geofence provider " + message);
        resetSendResultObservable("LocalGeofenceProvider", message);
    }

    private void onGeofenceIntentError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the intent observable, error on local geofence provider " + message);
        resetIntentObservable("LocalGeofenceProvider", message);
    }

    private void onUiIntentError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the intent observable, error on UI update controller " + message);
        resetIntentObservable("UiLocationUpdateController", message);
    }

    private void onUiFilteredError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the filtered location observable, error on ui location update controller " + message);
        resetFilteredObservable("UiLocationUpdateController", message);
    }

    private void onLocationStoreSampleError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the raw sample observable, error on location store " + message);
        // The store shares the raw stream with the filter, so this reset re-attaches the filter
        // too.
        resetSampleObservable(LocationStore.TAG, message);
    }

    private void onLocationStoreFilteredError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the filtered location observable, error on location store " + message);
        // Rebuilding the filtered stream also re-attaches the UI controller, its other consumer.
        resetFilteredObservable(LocationStore.TAG, message);
    }

    private void onLocationStoreResultError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the send result observable, error on location store " + message);
        resetSendResultObservable(LocationStore.TAG, message);
    }

    private void onLocationListenerError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the intent observable, error on location providers change listener " + message);
        resetIntentObservable("BackgroundRestrictionsHandler", message);
    }

    private void onActivityListenerError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the intent observable, error on activity recognition providers listener " + message);
        resetIntentObservable("ActivityRecognitionProvider", message);
    }

    private void onActivitySamplingError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the sampling request observable, error on activity recognition provider " + message);
        resetSampleRequestObservable("ActivityRecognitionProvider", message);
    }

    private void onActivityLocationStoreError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the activity observable, error on locationstore " + message);
        // Resets only the store's activity input; the intent and sampling subscriptions of
        // activity recognition are left as they are.
        resetActivityObservable(LocationStore.TAG, message);
    }

    private void onMovementListenerError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the intent observable, error on movement detection providers listener " + message);
        resetIntentObservable("MovementDetectionProvider", message);
    }

    private void onMovementResultError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the send result observable, error on movement detection provider " + message);
        resetSendResultObservable("MovementDetectionProvider", message);
    }

    private void onHeartbeatIntentError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the intent observable, error on heartbeat controller " + message);
        resetIntentObservable("HeartbeatController", message);
    }

    private void onHeartbeatStrategyError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the running strategy observable, error on heartbeat controller " + message);
        resetStrategyObservable("HeartbeatController", message);
    }

    private void onBatchedResultError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the send result observable, error on batched location controller " + message);
        resetSendResultObservable("BatchedLocationsController", message);
    }

    private void onBatchedPostedError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the posted location observable, error on batched location controller " + message);
        resetPostedLocationObservable("BatchedLocationsController", message);
    }

    private void onBatchedIntentError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the intent observable, error on batched location controller " + message);
        resetIntentObservable("BatchedLocationsController", message);
    }

    private void onBatchedStrategyError(Context context, String message) throws Exception {
        FileLoggerApi.logMessage(context, "EventController", "resetting the running strategy observable, error on batched location controller " + message);
        resetStrategyObservable("BatchedLocationsController", message);
    }

    /**
     * For a foreground start the stop is posted to the calling thread's looper, so stopSelf runs
     * only after onStartCommand has returned; otherwise the service stops at once.
     */
    private void stopServiceDeferred(boolean isForegroundServiceRunning) {
        if (isForegroundServiceRunning) {
            new Handler().post(this::stopService);
        } else {
            stopSelf();
        }
    }

    /**
     * Method-reference target used for the posted stop.
     */
    private void stopService() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
