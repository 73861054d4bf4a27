package com.miritec.android.driver_behavior.arity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selrator.coreEngine.model2.i;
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
import com.miritec.utils360.error_handling.ErrorChecks;
import com.miritec.utils360.error_handling.Life360SilentException;

import io.reactivex.c.g;
import io.reactivex.c.k;
import io.reactivex.y;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ArityDriveSdkWrapper implements com.selrator.coreEngine.driving.a_2.a_3,
        com.selrator.coreEngine.driving.b_2, DriverBehavior.Recorder {

    private static final String APP_IDENTIFIER = "YOUR_ARITY_APP_ID";
    private static final String SAMPLE_INFO = "sample_arity_test_01";
    private static final String APP_VERSION = "23";
    private static final String APP_PLATFORM = "exampleapp";
    private static final String CACHE_TOKEN_KEY = "arityToken";

    public static ArityDriveSdkWrapper create(Context context, String userId, DriverBehavior.EventCallback listener,
        DriverBehaviorApi api) {
        ErrorChecks.checkNotNull(listener);
        return new ArityDriveSdkWrapper(context, userId, listener, api);
    }

    private final io.reactivex.disposables.a_2 disposables;
    private final DriverBehavior.EventCallback listener;
    private DrivingSensorHub sensorProvider;
    private final Context appContext;
    private final String userId;
    private final DriverBehaviorApi api;
    private final ArityLogUploader logUploader;

    private ArityDriveSdkWrapper(Context context, String userId, DriverBehavior.EventCallback listener,
                                 DriverBehaviorApi api) {
        appContext = context.getApplicationContext();
        this.userId = userId;
        this.listener = listener;
        this.api = api;
        this.disposables = new io.reactivex.disposables.a_2();
        this.logUploader = new ArityLogUploader(context);
        com.selrator.coreEngine.driving.a_2.a(context);
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!isActive()) {
            initEngine();
            configureEngine();
            com.selrator.coreEngine.driving.a_2.a().c();
        }
    }

    private void initEngine() {
        com.selrator.coreEngine.driving.a_2.a(appContext);
        // event capture mask
        com.selrator.coreEngine.driving.a_2.a().a(4095);

        com.selrator.coreEngine.driving.a_2.a().a((com.selrator.coreEngine.driving.a_2.a_3) this);
        // phone handling mask
        com.selrator.coreEngine.driving.a_2.a().b(7);

        if (sensorProvider == null) {
            sensorProvider = new DrivingSensorHub(appContext);
        }

        if (com.selrator.coreEngine.driving.a_2.a().a(sensorProvider)) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "External sensor provider set successfully.");
        } else {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "External sensor provider failed to set.");
        }

        ensureAuthToken();
        com.selrator.coreEngine.driving.a_2.a().b(APP_IDENTIFIER, APP_PLATFORM, APP_VERSION);
        com.selrator.coreEngine.driving.a_2.a().a(new DrivingNotificationProvider(appContext));
    }

    private void ensureAuthToken() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String token = prefs.getString(CACHE_TOKEN_KEY, "");
        String tripId = "";
        String userId = SAMPLE_INFO;
        if (TextUtils.isEmpty(token)) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "No cached Auth token. Starting getDriverBehaviorToken.");
            disposables.a(api.getDriverBehaviorToken()
                    .b(io.reactivex.g.a_2.b())
                    .a((k<DriverBehaviorResponse.Token>) token1 -> hasValidToken(token1))
                    .a((g<DriverBehaviorResponse.Token>) token1 -> cacheToken(prefs, token1),
                            (g<Throwable>) throwable -> {
                        Exception e = new Exception(throwable);
                        L360Log.logError("ArityDriveSdkWrapper", e.getMessage(), e);
                        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "getDriverBehaviorToken call failed : " + throwable.getMessage());
                    }));
        } else {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "Found a cached Auth token.");
            tripId = this.userId;
            userId = this.userId;
        }
        com.selrator.coreEngine.driving.a_2.a().a(userId, tripId, token);
        com.selrator.coreEngine.driving.a_2.a().a(tripId);
    }

    private void configureEngine() {
        com.selrator.coreEngine.e.a_2 tripConfig = new com.selrator.coreEngine.e.a_2();
        boolean enableDeveloperMode = Features.isEnabledForAnyCircle(appContext, "dvbArityDevMode");
        tripConfig.a(enableDeveloperMode);
        tripConfig.b(Features.isEnabledForAnyCircle(appContext, "dvbArityRawDataLogs"));
        tripConfig.c(enableDeveloperMode);
        if (!Features.isEnabledForAnyCircle(appContext, "dvbArityBatteryTest")) {
            tripConfig.b(10);
            tripConfig.c(20);
        } else {
            tripConfig.b(5);
            tripConfig.c(5);
        }

        tripConfig.a(600);
        tripConfig.b(10.0f);
        tripConfig.a(15.0f);

        tripConfig.d(true);
        tripConfig.e(true);
        tripConfig.d(80.0f);
        tripConfig.c(3.57632f);
        tripConfig.d(25);
        tripConfig.e(25);
        com.selrator.coreEngine.driving.a_2.a().a(tripConfig);
        com.selrator.coreEngine.driving.a_2.a().a((com.selrator.coreEngine.driving.b_2) this);
    }

    @Override
    public void start() {
        com.selrator.coreEngine.driving.a_2.a().d();
        if (sensorProvider != null) {
            sensorProvider.destroy();
            sensorProvider = null;
        }
    }

    @Override
    public void stop() {
        start();
    }

    @Override
    public boolean initialize(Context context) {
        return com.selrator.coreEngine.driving.a_2.b(context);
    }

    @Override
    public void pause() {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "requesting ArityDrivingEngine log");
        com.selrator.coreEngine.driving.a_2.a().a(s -> onLogGenerated(s));
    }

    private void onLogGenerated(final String logFileName) {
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
        return com.selrator.coreEngine.driving.a_2.a().f() != 3;
    }

    private void notifyTripStarted() throws Exception {
        logTripEvent("onTripRecordingStarted");
    }

    @Override
    public String a() {
        io.reactivex.a_2.a(this::notifyTripStarted)
                .b(io.reactivex.g.a_2.a())
                .b();
        return null;
    }

    @Override
    public void a(i tripInfo) {
        disposables.a(y.a(tripInfo)
                .b(io.reactivex.g.a_2.a())
                .c(this::mapTripInfo)
                .a((g<DriverBehavior.TripStartEvent>) this::saveTripSummary, this::logError));
    }

    private DriverBehavior.TripStartEvent mapTripInfo(final i tripInfo) throws Exception {
        return ArityDriveUtils.toHeadingSample(appContext, tripInfo);
    }

    private void logError(final Throwable t) throws Exception {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", t.getMessage());
    }

    private void saveTripSyncWrapper(i tripSummary, boolean drivingEnded) throws Exception {
        saveTripInfoSync(tripSummary, drivingEnded);
    }

    @Override
    public void a(i tripInfo, boolean drivingEnded) {
        disposables.a(io.reactivex.a_2.a(() -> saveTripSyncWrapper(tripInfo, drivingEnded))
                .b(io.reactivex.g.a_2.a())
                .a(this::logTripSaved, this::logTripSaveFailure));
    }

    private void logTripSaved() throws Exception {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onTripInformationSaved async success");
    }

    private void logTripSaveFailure(Throwable t) throws Exception {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onTripInformationSaved async failure : " + t.getMessage());
        Life360SilentException.report(t);
    }

    @Override
    public void b() {
        io.reactivex.a_2.a(this::handleTripStopped)
                .b(io.reactivex.g.a_2.a())
                .b();
    }

    @Override
    public void b(i tripInfo) {
        TripInfoHolder holder = new TripInfoHolder(tripInfo);
        disposables.a(y.a(holder)
                .b(io.reactivex.g.a_2.a())
                .a((k<TripInfoHolder>) this::isTripInfoValid)
                .a(this::clearTripState)
                .d(tripInfoHolder -> forwardTripInfo(tripInfo, tripInfoHolder)));
    }

    private boolean isTripInfoValid(TripInfoHolder holder) throws Exception {
        if (holder.tripInfo == null) {
            logInvalidTripStop();
            return false;
        }
        return true;
    }

    private void forwardTripInfo(final i tripInfo,
                                 final TripInfoHolder holder) throws Exception {
        logInvalidTripStopAndSave(tripInfo);
    }

    @Override
    public void a(com.selrator.coreEngine.c.d errorID) {
        disposables.a(y.a(errorID)
                .b(io.reactivex.g.a_2.a())
                .e(this::logEngineError));
    }

    @Override
    public void a(com.selrator.coreEngine.c.e event) {
        CollisionInfo collisionInfo = new CollisionInfo(event);
        disposables.a(y.a(collisionInfo)
                .b(io.reactivex.g.a_2.a())
                .a((k<CollisionInfo>) this::hasCollisionInfo)
                .c((g<CollisionInfo>) this::logCrash)
                .d(collisionInfo1 -> {
                    return mapCollisionEvent(event, collisionInfo1);
                })
                .a((k<DriverBehavior.CrashEvent>) crashEvent -> isValidCollision(crashEvent))
                .d(this::saveCollision));
    }

    private boolean hasCollisionInfo(CollisionInfo collisionInfo) throws Exception {
        if (collisionInfo.event == null) {
            logCollisionMissing();
            return false;
        }
        return true;
    }

    private void logCrash(CollisionInfo collisionInfo) throws Exception {
        Metrics.logEvent("arity-crash-detected",
                "trip-id", !TextUtils.isEmpty(collisionInfo.event.l()) ?
                        collisionInfo.event.l() :
                        SettingsProvider.getString(appContext, "drive_trip_id", null),
                "confidence", collisionInfo.event.o());
    }

    private DriverBehavior.CrashEvent mapCollisionEvent(final com.selrator.coreEngine.c.e event,
                                                        final CollisionInfo collisionInfo) throws Exception {
        return (DriverBehavior.CrashEvent) ArityDriveUtils.toEvent(appContext, event);
    }

    private static boolean isValidCollision(DriverBehavior.CrashEvent crashEvent) throws Exception {
        return crashEvent.getVariant() != -1;
    }

    private void saveCollision(DriverBehavior.CrashEvent crashEvent) throws Exception {
        DriveEventSaver.saveCrashEvent(appContext, crashEvent);
    }

    private void notifyTripResumed(String tripId) throws Exception {
        logTripEvent("onTripRecordingResumed - tripId : " + tripId);
    }

    @Override
    public void a(String tripId) {
        io.reactivex.a_2.a(() -> notifyTripResumed(tripId))
                .b(io.reactivex.g.a_2.a())
                .b();
    }

    @Override
    public void c(i tripSummary) {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onInterruptedTripFound:" + (tripSummary != null ? tripSummary.e() : ""));
    }

    @Override
    public void a(JSONObject jsonObject, String eventId, int messageType, float confidence) {
        if (jsonObject == null) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onReceiveDataExchange received was empty");
            return;
        }
        boolean tripSummary = (messageType == 1);
        // collision data below the P1 confidence threshold is dropped
        if (!tripSummary && !(confidence >= ArityDriveUtils.getP1Threshold(appContext))) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onReceiveDataExchange event confidence P1 filtered:" + confidence + "<" + ArityDriveUtils.getP1Threshold(appContext));
            return;
        }
        String fileNamePrefix = "rawDataExchange_" + (tripSummary ? "summary" : "collision") + System.currentTimeMillis();
        DriverBehaviorFileDelegate fileDelegate = new DriverBehaviorFileDelegate(appContext);
        File file = fileDelegate.saveDataExchange(fileNamePrefix, jsonObject);
        if (file != null) {
            RawDataExchange rawDataExchange = new RawDataExchange(file, messageType);
            disposables.a(y.a(rawDataExchange)
                    .b(io.reactivex.g.a_2.a())
                    .a((k<RawDataExchange>) exchange -> isExchangeValid(fileNamePrefix, exchange))
                    .c((g<RawDataExchange>) exchange -> handleExchangeFile(file, exchange))
                    .a((g<RawDataExchange>) this::submitExchange, (g<Throwable>) this::logExchangeFailure));
        } else {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onReceiveDataExchange could not write file:" + fileNamePrefix);
        }
    }

    private boolean isExchangeValid(String filePrefix, RawDataExchange exchange) throws Exception {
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
        com.selrator.coreEngine.driving.a_2.a().a(DriveNotifications.buildInDriveNotification(appContext));
        SharedIntents.sendDriveStart(appContext.getApplicationContext());
    }

    private boolean isLocationValid(DriverBehavior.Event e) {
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
    private boolean isEventValid(DriverBehavior.Event e) {
        boolean valid = (e != null);
        if (valid) {
            DriverBehavior.EventType type = e.getEventType();
            valid = isLocationValid(e) && (type != DriverBehavior.EventType.DISTRACTED || e.getSpeed() > 1.34112);
            valid = valid && (type != DriverBehavior.EventType.HARD_BRAKING || e.getSpeedChange() < -3.44221);
        }
        return valid;
    }

    // merges distraction events that start within 25 of the previous kept event's end
    private List<DriverBehavior.TripEndedEvent> mergeDistractionEvents(List<DriverBehavior.TripEndedEvent> distractionEvents) {
        final int size = distractionEvents != null ? distractionEvents.size() : 0;
        if (size > 1) {
            Collections.sort(distractionEvents, DriverBehavior.TIMESTAMP_ORDER);
            DriverBehavior.TripEndedEvent last = distractionEvents.get(0);
            long mergeThreshold = last.getEndTime() + 25L;
            final List<DriverBehavior.TripEndedEvent> result = new ArrayList<>();
            for (int i = 1; i < size; i++) {
                DriverBehavior.TripEndedEvent next = distractionEvents.get(i);
                if (next.getTimestamp() > mergeThreshold) {
                    // add current event
                    result.add(last);
                    mergeThreshold = next.getEndTime() + 25L;
                    last = next;
                }
            }
            result.add(last);
            distractionEvents = result;
        }
        return distractionEvents;
    }

    private void saveTripInfoSync(i tripInfo, boolean drivingEnded) {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onTripInformationSaved:" + drivingEnded);
        if (tripInfo == null) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "drive analyzed info was null");
            return;
        }
        if (!drivingEnded) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "drive not completed");
            return;
        }

        final List<DriverBehavior.Event> events = new ArrayList<>();
        try {
            DriverBehavior.TripStartEvent evt = ArityDriveUtils.toHeadingSample(appContext, tripInfo);
            if (isLocationValid(evt)) {
                events.add(evt);
            }
        } catch (Exception e) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", e.getMessage());
        }
        final List<com.selrator.coreEngine.c.e> eventDetails = tripInfo.n();
        final int detailsCount = eventDetails != null ? eventDetails.size() : 0;
        if (detailsCount > 0) {
            if (!Features.isEnabledForAnyCircle(appContext, "dvbArityPhoneUsageTimeWindowKillswitch")) {
                // distraction events are merged separately from the others
                List<DriverBehavior.TripEndedEvent> distractions = new ArrayList<>();
                for (int i = 0; i < detailsCount; i++) {
                    com.selrator.coreEngine.c.e edd = eventDetails.get(i);
                    try {
                        DriverBehavior.Event e = ArityDriveUtils.toEvent(appContext, edd);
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
                distractions = mergeDistractionEvents(distractions);
                if (distractions != null && distractions.size() > 0) {
                    events.addAll(distractions);
                }
            } else {
                for (int i = 0; i < detailsCount; i++) {
                    com.selrator.coreEngine.c.e edd = eventDetails.get(i);
                    try {
                        DriverBehavior.Event e = ArityDriveUtils.toEvent(appContext, edd);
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
            DriverBehavior.TripEndEvent tse = ArityDriveUtils.toSpeedSample(appContext, tripInfo);
            if (isLocationValid(tse)) {
                events.add(tse);
            }
        } catch (Exception e) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", e.getMessage());
        }

        Collections.sort(events, DriverBehavior.TIMESTAMP_ORDER);

        DriverBehavior.Trip trip;
        try {
            trip = ArityDriveUtils.toTrip(appContext, tripInfo, events);
        } catch (Exception e) {
            FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", ArityDriveUtils.stackTraceOf(e));
            Life360SilentException.report(e);
            trip = new DriverBehavior.Trip();
        }
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "submitting " + events.size() + " event(s)");
        DriveEventSaver.saveTrip(appContext, trip, events);
    }

    private void clearTripState() {
        appContext.getApplicationContext();
        SharedIntents.sendDriveEnd(appContext.getApplicationContext());
    }

    private void logTripEvent(String eventName) {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", eventName);
        initPlatformServices();
    }

    private void saveTripSummary(DriverBehavior.TripStartEvent headingSample) {
        SettingsProvider.setStrings(appContext, "drive_trip_id", headingSample.getTripId());
        DriveEventSaver.saveTripStart(appContext, headingSample);
    }

    private void handleTripStopped() {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onTripRecordingStopped");
        clearTripState();
        DriveEventSaver.saveCurrentTrip(appContext, null);
    }

    private void logInvalidTripStop() {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onInvalidTripRecordingStopped info was null");
    }

    private void logInvalidTripStopAndSave(i tripInfo) {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "onInvalidTripRecordingStopped");
        DriveEventSaver.saveCurrentTrip(appContext, null);
        saveTripInfoSync(tripInfo, true);
    }

    private void logCollisionMissing() {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", "collision info was null");
    }

    private void logEngineError(final com.selrator.coreEngine.c.d errorID) {
        FileLoggerApi.logMessage(appContext, "ArityDriveSdkWrapper", ("onError " + errorID.a() + ", "
                + errorID.c() + " , " + errorID.b()));
        if (errorID.b() == 12001) {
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
        prefs.edit().putString(CACHE_TOKEN_KEY, token.getToken()).apply();
        com.selrator.coreEngine.driving.a_2.a().a(userId, userId, token.getToken());
        com.selrator.coreEngine.driving.a_2.a().a(userId);
    }

    private static boolean hasValidToken(DriverBehaviorResponse.Token token) throws Exception {
        return !TextUtils.isEmpty(token.getToken());
    }

    private class RawDataExchange {
        private final File file;
        private final int type;

        RawDataExchange(File file, int type) {
            this.file = file;
            this.type = type;
        }
    }

    private static class CollisionInfo {
        private final com.selrator.coreEngine.c.e event;

        CollisionInfo(com.selrator.coreEngine.c.e event) {
            this.event = event;
        }
    }

    private static class TripInfoHolder {
        private final i tripInfo;

        TripInfoHolder(i tripInfo) {
            this.tripInfo = tripInfo;
        }
    }

}
