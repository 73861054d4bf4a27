/*
 * Connects a driving-detection engine to the app's driver-behaviour recording, so the engine can
 * be started, stopped and asked for logs, and its callbacks are turned into saved trips, crash
 * events and raw data files. setEnabled runs initEngine (context, listeners, sensor hub,
 * credentials, app info, notifications) and then configureEngine before starting the engine.
 * Engine callbacks hand their payloads to RxJava chains on background schedulers, and all the
 * chains share one CompositeDisposable. Finished trips pass through saveTripInfoSync, which turns
 * the summary into a time-ordered list of valid events and hands it with the trip to
 * DriveEventSaver. The trip id saved at trip start in SettingsProvider is read again when a crash
 * event has no note of its own.
 */
package com.miritec.android.driver_behavior.arity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selrator.coreEngine.config.TripConfig;
import com.selrator.coreEngine.driving.DrivingDataListener;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.model2.EventDetails;
import com.selrator.coreEngine.model2.TripSummary;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.driver_behavior.DriveNotifications;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.driver_behavior.DriverBehaviorFileDelegate;
import com.miritec.android.driver_behavior.network.DriverBehaviorApi;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.model_store.base.localstore.DriverBehaviorResponse;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.error_handling.Life360SilentException;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ArityDriveSdkWrapper implements DrivingEngineManager.DrivingEventListener,
        DrivingDataListener, DriverBehavior.Recorder {

    private static final String APP_IDENTIFIER = "YOUR_ARITY_APP_ID";
    private static final String SAMPLE_INFO = "sample_arity_test_01";
    private static final String APP_VERSION = "23";
    private static final String APP_PLATFORM = "exampleapp";
    /**
     * Preferences key for the cached auth token; ensureAuthToken reads it and cacheToken writes
     * it.
     */
    private static final String CACHE_TOKEN_KEY = "arityToken";

    /**
     * Static factory; a null listener fails fast in Preconditions here, before any engine context
     * is set.
     */
    public static ArityDriveSdkWrapper create(Context context, String userId, DriverBehavior.EventCallback listener,
        DriverBehaviorApi api) {
        Preconditions.checkNotNull(listener);
        return new ArityDriveSdkWrapper(context, userId, listener, api);
    }

    private final CompositeDisposable disposables;
    private final DriverBehavior.EventCallback listener;
    /**
     * Not final because logout destroys the hub and clears it, and initEngine builds a new one on
     * the next enable.
     */
    private DrivingSensorHub sensorProvider;
    private final Context appContext;
    private final String userId;
    private final DriverBehaviorApi api;
    private final ArityLogUploader logUploader;

    private ArityDriveSdkWrapper(Context context, String userId, DriverBehavior.EventCallback listener,
                                 DriverBehaviorApi api) {
        // The application context is kept so the wrapper does not hold on to a short-lived
        // Activity context.
        appContext = context.getApplicationContext();
        this.userId = userId;
        this.listener = listener;
        this.api = api;
        this.disposables = new CompositeDisposable();
        this.logUploader = new ArityLogUploader(context);
        DrivingEngineManager.setContext2(context);
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only turns the engine on: passing false does nothing, and an engine that is already
        // active is not set up again. initEngine must run before configureEngine and the start
        // call, so that context, listeners and credentials are in place when the engine starts.
        if (enabled && !isActive()) {
            initEngine();
            configureEngine();
            DrivingEngineManager.getInstance().startEngine2();
        }
    }

    private void initEngine() {
        DrivingEngineManager.setContext2(appContext);
        // event capture mask
        DrivingEngineManager.getInstance().registerEventCapture(4095);

        // The cast picks the DrivingEventListener role of this object, because it also acts as the
        // data listener.
        DrivingEngineManager.getInstance().setEventListener((DrivingEngineManager.DrivingEventListener) this);
        // phone handling mask
        DrivingEngineManager.getInstance().registerPhoneHandlingEvents(7);

        // An existing hub is reused, so repeated enables while logged in do not create a second
        // sensor hub.
        if (sensorProvider == null) {
            sensorProvider = new DrivingSensorHub(appContext);
        }

        if (DrivingEngineManager.getInstance().setSensorProvider(sensorProvider)) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "External sensor provider set successfully.");
        } else {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "External sensor provider failed to set.");
        }

        // Credentials are set before the app info and notification provider; the token request may
        // still finish later on an IO thread.
        ensureAuthToken();
        DrivingEngineManager.getInstance().setCustomerAppInfo(APP_IDENTIFIER, APP_PLATFORM, APP_VERSION);
        DrivingEngineManager.getInstance().setNotificationProvider(new DrivingNotificationProvider(appContext));
    }

    /**
     * With a cached token, the engine gets this.userId as both user and reference, plus the token.
     * Without one, it gets the sample user id with an empty trip id and empty token at once, and a
     * background request is started; cacheToken later replaces these credentials if a non-empty
     * token comes back.
     */
    private void ensureAuthToken() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String token = prefs.getString(CACHE_TOKEN_KEY, "");
        String tripId = "";
        String userId = SAMPLE_INFO;
        if (TextUtils.isEmpty(token)) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "No cached Auth token. Starting getDriverBehaviorToken.");
            disposables.add(api.getDriverBehaviorToken()
                    .subscribeOn(Schedulers.io())
                    .filter((Predicate<DriverBehaviorResponse.Token>) token1 -> hasValidToken(token1))
                    .subscribe((Consumer<DriverBehaviorResponse.Token>) token1 -> cacheToken(prefs, token1),
                            (Consumer<Throwable>) throwable -> {
                        // The throwable is wrapped so the logged error carries a stack from this
                        // point.
                        Exception e = new Exception(throwable);
                        L360Log.logError("ArityDriveSdkWrapper", e.getMessage(), e);
                        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "getDriverBehaviorToken call failed : " + throwable.getMessage());
                    }));
        } else {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "Found a cached Auth token.");
            tripId = this.userId;
            userId = this.userId;
        }
        DrivingEngineManager.getInstance().setAcmeCredentials(userId, tripId, token);
        DrivingEngineManager.getInstance().setReferenceData(tripId);
    }

    /**
     * Builds a new TripConfig on each enable from feature flags and fixed thresholds, so flag
     * changes take effect on the next start. Developer mode also turns on the engine activity log.
     */
    private void configureEngine() {
        TripConfig tripConfig = new TripConfig();
        boolean enableDeveloperMode = Features.isEnabledForAnyCircle(appContext, "dvbArityDevMode");
        tripConfig.setEnableDeveloperMode(enableDeveloperMode);
        tripConfig.setEnableRawDataCollection(Features.isEnabledForAnyCircle(appContext, "dvbArityRawDataLogs"));
        tripConfig.setGenerateEngineActivityLog(enableDeveloperMode);
        // The battery-test flag lowers both minimum battery levels to 5, from 10 while charging
        // and 20 while unplugged.
        if (!Features.isEnabledForAnyCircle(appContext, "dvbArityBatteryTest")) {
            tripConfig.setMinBatteryLevelWhileCharging(10);
            tripConfig.setMinBatteryLevelWhileUnPlugged(20);
        } else {
            tripConfig.setMinBatteryLevelWhileCharging(5);
            tripConfig.setMinBatteryLevelWhileUnPlugged(5);
        }

        tripConfig.setAutoStopDuration(600);
        tripConfig.setAutoStopSpeed(10.0f);
        tripConfig.setMinSpeedToBeginTrip(15.0f);

        tripConfig.setBrakingEventSuppressionEnabled(true);
        tripConfig.setAccelerationEventSuppressionEnabled(true);
        tripConfig.setSpeedLimit(80.0f);
        tripConfig.setAccelerationThreshold(3.57632f);
        tripConfig.setPhoneUsageTimeWindow(25);
        tripConfig.setPhoneMovementTimeWindow(25);
        DrivingEngineManager.getInstance().setConfiguration(tripConfig);
        // Raw data exchange payloads from the engine arrive at onDrivingData once this receiver is
        // set.
        DrivingEngineManager.getInstance().setDataExchangeReceiver((DrivingDataListener) this);
    }

    @Override
    public void logout() {
        // The hub is destroyed after the engine shuts down, and set to null so the next initEngine
        // builds a fresh one.
        DrivingEngineManager.getInstance().shutdownEngine();
        if (sensorProvider != null) {
            sensorProvider.destroy();
            sensorProvider = null;
        }
    }

    @Override
    public void stop() {
        logout();
    }

    @Override
    public boolean initialize(Context context) {
        // Uses only the context it is given and does not touch the engine instance or this
        // object's state.
        return DrivingEngineManager.isServiceEnabled(context);
    }

    @Override
    public void uploadLogs() {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "requesting ArityDrivingEngine log");
        // The engine reports the generated log's file name through the callback, and
        // onLogGenerated decides whether anything is uploaded.
        DrivingEngineManager.getInstance().requestDrivingEngineLogs(s -> onLogGenerated(s));
    }

    private void onLogGenerated(final String logFileName) {
        // An empty name or a path with no file only writes a log line; only an existing file
        // reaches the uploader.
        if (!TextUtils.isEmpty(logFileName)) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "ArityDrivingEngine log generated:" + logFileName);
            File logFile = new File(logFileName);
            if (!logFile.exists()) {
                FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "ArityDrivingEngine log not found:" + logFileName);
                return;
            }
            logUploader.uploadLog(logFile);
        } else {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "ArityDrivingEngine log not generated");
        }
    }

    @Override
    public boolean isActive() {
        // Any engine mode other than 3 counts as active, and this is what stops setEnabled from
        // starting the engine twice.
        return DrivingEngineManager.getInstance().getEngineMode() != 3;
    }

    private void notifyTripStarted() throws Exception {
        logTripEvent("onTripRecordingStarted");
    }

    @Override
    public String getSessionId() {
        // Returns null at once; the call only sets off, on a computation thread, a log line, the
        // in-drive foreground notification and the drive-start intent.
        Completable.fromAction(this::notifyTripStarted)
                .subscribeOn(Schedulers.computation())
                .subscribe();
        return null;
    }

    @Override
    public void onTripStarted(TripSummary tripInfo) {
        // The summary becomes a TripStartEvent off the main thread; saveTripSummary saves its trip
        // id and the start event, and mapping errors are only logged.
        disposables.add(Single.just(tripInfo)
                .subscribeOn(Schedulers.computation())
                .map(this::mapTripInfo)
                .subscribe((Consumer<DriverBehavior.TripStartEvent>) this::saveTripSummary, this::logError));
    }

    private DriverBehavior.TripStartEvent mapTripInfo(final TripSummary tripInfo) throws Exception {
        return ArityDriveUtils.toHeadingSample(appContext, tripInfo);
    }

    private void logError(final Throwable t) throws Exception {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", t.getMessage());
    }

    private void saveTripSyncWrapper(TripSummary tripSummary, boolean drivingEnded) throws Exception {
        saveTripInfoSync(tripSummary, drivingEnded);
    }

    @Override
    public void onTripEnded(TripSummary tripInfo, boolean drivingEnded) {
        // Saving runs off the engine's callback thread; success and failure are logged, and
        // failures are also reported silently.
        disposables.add(Completable.fromAction(() -> saveTripSyncWrapper(tripInfo, drivingEnded))
                .subscribeOn(Schedulers.computation())
                .subscribe(this::logTripSaved, this::logTripSaveFailure));
    }

    private void logTripSaved() throws Exception {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onTripInformationSaved async success");
    }

    private void logTripSaveFailure(Throwable t) throws Exception {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onTripInformationSaved async failure : " + t.getMessage());
        Life360SilentException.report(t);
    }

    @Override
    public void onEngineStopped() {
        // On a computation thread, sends the drive-end intent and clears the saved current trip.
        Completable.fromAction(this::handleTripStopped)
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    @Override
    public void onTripFinalized(TripSummary tripInfo) {
        TripInfoHolder holder = new TripInfoHolder(tripInfo);
        // The summary is wrapped because RxJava 2's Single.just rejects null, so a null summary
        // can still reach isTripInfoValid and be filtered. doAfterTerminate sends the drive-end
        // intent whether the trip is forwarded or filtered out.
        disposables.add(Single.just(holder)
                .subscribeOn(Schedulers.computation())
                .filter((Predicate<TripInfoHolder>) this::isTripInfoValid)
                .doAfterTerminate(this::clearTripState)
                .subscribe(tripInfoHolder -> forwardTripInfo(tripInfo, tripInfoHolder)));
    }

    private boolean isTripInfoValid(TripInfoHolder holder) throws Exception {
        if (holder.tripInfo == null) {
            logInvalidTripStop();
            return false;
        }
        return true;
    }

    private void forwardTripInfo(final TripSummary tripInfo,
                                 final TripInfoHolder holder) throws Exception {
        // Clears the current trip, then saves the summary as an ended drive, so finalized trips
        // are saved even though the engine did not report driving as ended.
        logInvalidTripStopAndSave(tripInfo);
    }

    @Override
    public void onError(ErrorInfo errorID) {
        // Logging runs on a computation thread; this subscription has no error consumer.
        disposables.add(Single.just(errorID)
                .subscribeOn(Schedulers.computation())
                .subscribe(this::logEngineError));
    }

    @Override
    public void onEvent(EventDetails event) {
        // Wrapped for the same RxJava null rule as TripInfoHolder. A null event is filtered out, a
        // present one is logged as a metric, mapped to a crash event, and saved only when its
        // variant is not -1.
        CollisionInfo collisionInfo = new CollisionInfo(event);
        disposables.add(Single.just(collisionInfo)
                .subscribeOn(Schedulers.computation())
                .filter((Predicate<CollisionInfo>) this::hasCollisionInfo)
                .doOnSuccess((Consumer<CollisionInfo>) this::logCrash)
                .map(collisionInfo1 -> {
                    // toEvent's result is cast to CrashEvent, so every event reaching here is
                    // treated as a collision.
                    return mapCollisionEvent(event, collisionInfo1);
                })
                .filter((Predicate<DriverBehavior.CrashEvent>) crashEvent -> isValidCollision(crashEvent))
                .subscribe(this::saveCollision));
    }

    private boolean hasCollisionInfo(CollisionInfo collisionInfo) throws Exception {
        if (collisionInfo.event == null) {
            logCollisionMissing();
            return false;
        }
        return true;
    }

    private void logCrash(CollisionInfo collisionInfo) throws Exception {
        // The event note is used as the trip id when it is not empty; otherwise the trip id saved
        // by saveTripSummary at trip start is used, or null if none was saved.
        Metrics.logEvent("arity-crash-detected",
                "trip-id", !TextUtils.isEmpty(collisionInfo.event.getNote()) ?
                        collisionInfo.event.getNote() :
                        SettingsProvider.getString(appContext, "drive_trip_id", null),
                "confidence", collisionInfo.event.getConfidence());
    }

    private DriverBehavior.CrashEvent mapCollisionEvent(final EventDetails event,
                                                        final CollisionInfo collisionInfo) throws Exception {
        return (DriverBehavior.CrashEvent) ArityDriveUtils.toEvent(appContext, event);
    }

    private static boolean isValidCollision(DriverBehavior.CrashEvent crashEvent) throws Exception {
        // A variant of -1 marks a crash event that must not be saved.
        return crashEvent.getVariant() != -1;
    }

    private void saveCollision(DriverBehavior.CrashEvent crashEvent) throws Exception {
        DriveEventSaver.saveCrashEvent(appContext, crashEvent);
    }

    private void notifyTripResumed(String tripId) throws Exception {
        logTripEvent("onTripRecordingResumed - tripId : " + tripId);
    }

    @Override
    public void onStatusChanged(String tripId) {
        // Despite the callback name, this logs a resume and sends the drive-start notification and
        // intent again, off the calling thread.
        Completable.fromAction(() -> notifyTripResumed(tripId))
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    @Override
    public void onTripUpdated(TripSummary tripSummary) {
        // A null summary logs an empty trip id instead of failing.
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onInterruptedTripFound:" + (tripSummary != null ? tripSummary.getTripId() : ""));
    }

    @Override
    public void onDrivingData(JSONObject jsonObject, String eventId, int messageType, float confidence) {
        if (jsonObject == null) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onReceiveDataExchange received was empty");
            return;
        }
        // Type 1 is a trip summary and skips the confidence check; every other type needs
        // confidence at or above the P1 threshold. Written as a negated >=, the check also drops a
        // NaN confidence, since comparisons with NaN are false.
        boolean tripSummary = (messageType == 1);
        // collision data below the P1 confidence threshold is dropped
        if (!tripSummary && !(confidence >= ArityDriveUtils.getP1Threshold(appContext))) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onReceiveDataExchange event confidence P1 filtered:" + confidence + "<" + ArityDriveUtils.getP1Threshold(appContext));
            return;
        }
        // The millisecond timestamp keeps the names of successive saves apart, e.g.
        // "rawDataExchange_collision" followed by the current time.
        String fileNamePrefix = "rawDataExchange_" + (tripSummary ? "summary" : "collision") + System.currentTimeMillis();
        DriverBehaviorFileDelegate fileDelegate = new DriverBehaviorFileDelegate(appContext);
        // The JSON is written to disk here on the calling thread; only a successful write starts
        // the background hand-off to DriveEventSaver.
        File file = fileDelegate.saveDataExchange(fileNamePrefix, jsonObject);
        if (file != null) {
            RawDataExchange rawDataExchange = new RawDataExchange(file, messageType);
            // The file is logged by type and then saved; errors are logged and reported silently.
            disposables.add(Single.just(rawDataExchange)
                    .subscribeOn(Schedulers.computation())
                    .filter((Predicate<RawDataExchange>) exchange -> isExchangeValid(fileNamePrefix, exchange))
                    .doOnSuccess((Consumer<RawDataExchange>) exchange -> handleExchangeFile(file, exchange))
                    .subscribe((Consumer<RawDataExchange>) this::submitExchange, (Consumer<Throwable>) this::logExchangeFailure));
        } else {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onReceiveDataExchange could not write file:" + fileNamePrefix);
        }
    }

    private boolean isExchangeValid(String filePrefix, RawDataExchange exchange) throws Exception {
        // The prefix built in onDrivingData always starts with a fixed text, so this check passes
        // for exchanges created there.
        if (TextUtils.isEmpty(filePrefix)) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onReceiveDataExchange received was empty");
            return false;
        }
        return true;
    }

    private void handleExchangeFile(File file, RawDataExchange exchange) throws Exception {
        logExchangeType(file, exchange.type);
    }

    private void submitExchange(RawDataExchange exchange) throws Exception {
        DriveEventSaver.saveDataExchangeFile(appContext, exchange.file, exchange.type);
    }

    private void logExchangeFailure(Throwable t) throws Exception {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onReceiveDataExchange async failed : " + t.getMessage());
        Life360SilentException.report(t);
    }

    private void initPlatformServices() {
        DrivingEngineManager.getInstance().sendForegroundNotification(DriveNotifications.buildInDriveNotification(appContext));
        SharedIntents.sendDriveStart(appContext.getApplicationContext());
    }

    /**
     * A null event or one with no location is rejected, tracked as a metric ("unknown" type when
     * the event is null) and logged.
     */
    private boolean isLocationValid(DriverBehavior.DriverEvent e) {
        boolean valid = false;
        if (e != null && e.getLocation() != null) {
            valid = true;
        } else {
            MetricsApi.trackEvent(appContext, "dvb-invalid-event-location", "event-type", e != null ? e.getEventType().name() : "unknown");
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "invalid dvd event location:" + e);
        }
        return valid;
    }

    // drops distraction and hard braking events below their reporting thresholds
    private boolean isEventValid(DriverBehavior.DriverEvent e) {
        boolean valid = (e != null);
        if (valid) {
            DriverBehavior.EventType type = e.getEventType();
            // Every kept event needs a location. Distraction events also need speed above 1.34112,
            // and hard-braking events need a speed change below -3.44221, so a braking event with
            // change -2.0 is dropped.
            valid = isLocationValid(e) && (type != DriverBehavior.EventType.DISTRACTED || e.getSpeed() > 1.34112);
            valid = valid && (type != DriverBehavior.EventType.HARD_BRAKING || e.getSpeedChange() < -3.44221);
        }
        return valid;
    }

    // merges distraction events that start within 25 of the previous kept event's end
    private List<DriverBehavior.TripEndedEvent> mergeDistractionEvents(List<DriverBehavior.TripEndedEvent> distractionEvents) {
        // A null or one-item list is returned unchanged, so null input returns null.
        final int size = distractionEvents != null ? distractionEvents.size() : 0;
        if (size > 1) {
            // Sorts the caller's list in place; the loop depends on timestamp order.
            Collections.sort(distractionEvents, DriverBehavior.TIMESTAMP_ORDER);
            DriverBehavior.TripEndedEvent last = distractionEvents.get(0);
            // The window is measured from the end of the last kept event only. A dropped event
            // does not extend it.
            long mergeThreshold = last.getEndTime() + 25L;
            final List<DriverBehavior.TripEndedEvent> result = new ArrayList<>();
            for (int i = 1; i < size; i++) {
                DriverBehavior.TripEndedEvent next = distractionEvents.get(i);
                // Example: A(ts 0, end 10), B(ts 30, end 40), C(ts 100, end 110). The threshold is
                // 35, so B (30) is dropped. C (100) is beyond it, so A is added and the threshold
                // becomes 135. After the loop C is added, giving [A, C].
                if (next.getTimestamp() > mergeThreshold) {
                    // add current event
                    result.add(last);
                    mergeThreshold = next.getEndTime() + 25L;
                    last = next;
                }
            }
            // The last kept event is never added inside the loop, so it is added here.
            result.add(last);
            distractionEvents = result;
        }
        return distractionEvents;
    }

    private void saveTripInfoSync(TripSummary tripInfo, boolean drivingEnded) {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onTripInformationSaved:" + drivingEnded);
        // A null summary, or a drive that did not end, saves nothing.
        if (tripInfo == null) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "drive analyzed info was null");
            return;
        }
        if (!drivingEnded) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "drive not completed");
            return;
        }

        final List<DriverBehavior.DriverEvent> events = new ArrayList<>();
        try {
            // The start sample goes first; if mapping throws, the error is logged and the trip is
            // still saved without it.
            DriverBehavior.TripStartEvent evt = ArityDriveUtils.toHeadingSample(appContext, tripInfo);
            if (isLocationValid(evt)) {
                events.add(evt);
            }
        } catch (Exception e) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", e.getMessage());
        }
        final List<EventDetails> eventDetails = tripInfo.getEventDetails();
        final int detailsCount = eventDetails != null ? eventDetails.size() : 0;
        if (detailsCount > 0) {
            // When the killswitch flag is on, the else branch keeps every valid event as it is and
            // no distraction events are merged.
            if (!Features.isEnabledForAnyCircle(appContext, "dvbArityPhoneUsageTimeWindowKillswitch")) {
                // distraction events are merged separately from the others
                List<DriverBehavior.TripEndedEvent> distractions = new ArrayList<>();
                for (int i = 0; i < detailsCount; i++) {
                    EventDetails edd = eventDetails.get(i);
                    try {
                        DriverBehavior.DriverEvent e = ArityDriveUtils.toEvent(appContext, edd);
                        if (isEventValid(e)) {
                            if (e.getEventType() == DriverBehavior.EventType.DISTRACTED) {
                                distractions.add((DriverBehavior.TripEndedEvent) e);
                            } else {
                                events.add(e);
                            }
                        }
                    } catch (Exception e1) {
                        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "error mapping event:" + edd + "," + ArityDriveUtils.stackTraceOf(e1));
                    }
                }
                // Merged distractions join the other events before the final timestamp sort.
                distractions = mergeDistractionEvents(distractions);
                if (distractions != null && distractions.size() > 0) {
                    events.addAll(distractions);
                }
            } else {
                for (int i = 0; i < detailsCount; i++) {
                    EventDetails edd = eventDetails.get(i);
                    try {
                        DriverBehavior.DriverEvent e = ArityDriveUtils.toEvent(appContext, edd);
                        if (isEventValid(e)) {
                            events.add(e);
                        }
                    } catch (Exception e) {
                        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "error mapping event:" + edd + "," + ArityDriveUtils.stackTraceOf(e));
                    }
                }
            }
        }
        try {
            // The end sample is added only with a valid location; mapping errors are logged and
            // skipped like the start sample.
            DriverBehavior.TripEndEvent tse = ArityDriveUtils.toSpeedSample(appContext, tripInfo);
            if (isLocationValid(tse)) {
                events.add(tse);
            }
        } catch (Exception e) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", e.getMessage());
        }

        // Start, detail and end events are added in separate passes, so this sort puts them in
        // timestamp order before the trip is built.
        Collections.sort(events, DriverBehavior.TIMESTAMP_ORDER);

        DriverBehavior.Trip trip;
        try {
            trip = ArityDriveUtils.toTrip(appContext, tripInfo, events);
        } catch (Exception e) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", ArityDriveUtils.stackTraceOf(e));
            Life360SilentException.report(e);
            // If building the trip fails, an empty Trip is saved together with the collected
            // events, so the events are kept.
            trip = new DriverBehavior.Trip();
        }
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "submitting " + events.size() + " event(s)");
        DriveEventSaver.saveTrip(appContext, trip, events);
    }

    private void clearTripState() {
        appContext.getApplicationContext();
        // Lets the rest of the app know the drive has ended.
        SharedIntents.sendDriveEnd(appContext.getApplicationContext());
    }

    private void logTripEvent(String eventName) {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", eventName);
        // Each logged trip event also sends the in-drive foreground notification and the
        // drive-start intent.
        initPlatformServices();
    }

    private void saveTripSummary(DriverBehavior.TripStartEvent headingSample) {
        // The trip id is kept in settings so logCrash can use it when an event has no note.
        SettingsProvider.setStrings(appContext, "drive_trip_id", headingSample.getTripId());
        DriveEventSaver.saveTripStart(appContext, headingSample);
    }

    private void handleTripStopped() {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onTripRecordingStopped");
        clearTripState();
        // Clearing the current trip after the drive-end intent means a stopped engine leaves no
        // current trip saved.
        DriveEventSaver.saveCurrentTrip(appContext, null);
    }

    private void logInvalidTripStop() {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onInvalidTripRecordingStopped info was null");
    }

    private void logInvalidTripStopAndSave(TripSummary tripInfo) {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onInvalidTripRecordingStopped");
        DriveEventSaver.saveCurrentTrip(appContext, null);
        // Saved as an ended drive so saveTripInfoSync does not skip it.
        saveTripInfoSync(tripInfo, true);
    }

    private void logCollisionMissing() {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "collision info was null");
    }

    private void logEngineError(final ErrorInfo errorID) {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", ("onError " + errorID.getCategory() + ", "
                + errorID.getAdditionalInfo() + " , " + errorID.getErrorCode()));
        // Error code 12001 also tracks a metric of its own, in addition to the log line every
        // error gets.
        if (errorID.getErrorCode() == 12001) {
            MetricsApi.trackEvent(appContext, "accelerometer-anomaly-detected");
        }
    }

    private void logExchangeType(File file, int type) {
        if (1 == type) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onReceiveDataExchange received tripSummaryUpload : " + file.getName());
        } else if (2 == type) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onReceiveDataExchange received collision : " + file.getName());
        }
    }

    private void cacheToken(SharedPreferences prefs, DriverBehaviorResponse.Token token) throws Exception {
        // apply writes the preference in the background, so the engine credentials below are set
        // without waiting for the disk write.
        prefs.edit().putString(CACHE_TOKEN_KEY, token.getToken()).apply();
        // Replaces the placeholder credentials from ensureAuthToken, using this wrapper's userId
        // as both user and reference.
        DrivingEngineManager.getInstance().setAcmeCredentials(userId, userId, token.getToken());
        DrivingEngineManager.getInstance().setReferenceData(userId);
    }

    private static boolean hasValidToken(DriverBehaviorResponse.Token token) throws Exception {
        return !TextUtils.isEmpty(token.getToken());
    }

    /**
     * Pairs a saved exchange file with its message type as it moves through the RxJava chain in
     * onDrivingData.
     */
    private class RawDataExchange {
        private final File file;
        private final int type;

        RawDataExchange(File file, int type) {
            this.file = file;
            this.type = type;
        }
    }

    /**
     * Non-null holder for a possibly null event, so the chain in onEvent can filter on the event.
     */
    private static class CollisionInfo {
        private final EventDetails event;

        CollisionInfo(EventDetails event) {
            this.event = event;
        }
    }

    /**
     * Non-null holder for a possibly null summary, used by onTripFinalized.
     */
    private static class TripInfoHolder {
        private final TripSummary tripInfo;

        TripInfoHolder(TripSummary tripInfo) {
            this.tripInfo = tripInfo;
        }
    }

}
