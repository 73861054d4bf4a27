package com.miritec.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.miritec.android.core.services.L360FirebaseMessagingService;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.location.controllers.EventController;
import com.miritec.android.location.location_sharing.LocationSharingService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.providers.FeaturesContract;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.core.app.JobIntentService;

/**
 * The location engine (jobs 72 and 74-80) against the backend stand-in: uploads of fixes and activities,
 * the push and job entries into the pipeline, sharing and provider reports, battery tracking, Wi-Fi
 * movement and the log export. Job 73 is SensorFrameworkTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn server;
    private BackendState.Account me;
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        me = server.state().createAccount("Ann", "Lee", "ann@example.com", "4155550100", "1", "secret12");
        circle = server.state().createCircle(me.id, "Family");
        SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The in-memory Realm outlives a test, but each test's elapsed clock starts over: fixes an earlier test stored
        // stay later than this test's, and the filter's speed check drops this test's fixes against them.
        Realm.init(app);
        try (Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("location_store_realm").build())) {
            realm.executeTransaction(Realm::deleteAll);
        }
    }

    @After
    public void stop() throws Exception {
        // the AsyncTasks this test started end here (the serial executor runs them in order), not in the next test
        java.util.concurrent.FutureTask<Void> done = new java.util.concurrent.FutureTask<>(() -> null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(20, java.util.concurrent.TimeUnit.SECONDS);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        server.close();
    }

    /** Job 72: the heartbeat job wakes the engine in the background; its fix is sent to the location host. */
    @Test
    public void heartbeatJobSendsTheFixToTheBackend() throws Exception {
        // the v4 location client has a fixed host and no setting: its host field points at this machine
        AppConfig.labelFour = server.rootUrl();
        Intent heartbeat = SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_SCHEDULED_JOB_HEARTBEAT_CHECK")
                .setClass(app, EventController.class);

        BackendState.Location sent = sendThroughEngine(heartbeat, 37.7749);

        assertEquals(37.7749, sent.latitude, 1e-6);
    }

    /** Job 72: while the heartbeat runs, a fix coarser than its accuracy filter (50 m) is held back; a fine one is sent. */
    @Test
    public void heartbeatHoldsBackACoarseFix() throws Exception {
        AppConfig.labelFour = server.rootUrl();
        ServiceController<EventController> engine = Robolectric.buildService(EventController.class,
                SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_SCHEDULED_JOB_HEARTBEAT_CHECK")
                        .setClass(app, EventController.class)).create().startCommand(0, 1);
        try {
            // five fixes of 1 km, 2 s apart: well inside the strategy's 30 s, so its timeout threshold does not apply
            int startId = feed(engine, 1000f, 2, 5);
            assertEquals("a 1 km fix was sent", null, me.location());
            feed(engine, 10f, startId, 5);
        } finally {
            destroyOnceStored(engine);
        }
        assertNotNull("no location reached the backend", me.location());
        assertEquals(10f, me.location().accuracy, 0.01f);
    }

    /** Hands the running engine fused fixes of the given accuracy, 2 s apart, until one reaches the backend. */
    private int feed(ServiceController<EventController> engine, float accuracy, int startId, int rounds) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.7749);
        fix.setLongitude(-122.4194);
        fix.setAccuracy(accuracy);
        Intent sample = SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_LOCATION_SAMPLE");
        for (int i = 0; i < rounds && me.location() == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            sample.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(fix)));
            engine.get().onStartCommand(sample, 0, startId++);
            waitFor(() -> me.location() != null, 1000);
        }
        return startId;
    }

    /** Job 75: an on-demand push starts the engine with the on-demand action, and the fix it takes is sent. */
    @Test
    public void onDemandPushSendsALocation() throws Exception {
        AppConfig.labelFour = server.rootUrl();
        L360FirebaseMessagingService fcm = Robolectric.buildService(L360FirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("t", "ondemand").build());

        Intent started = started(EventController.class);
        assertNotNull(started);
        assertTrue(started.getAction().endsWith(".SharedIntents.ACTION_ON_DEMAND_PUSH"));

        assertEquals(37.7752, sendThroughEngine(started, 37.7752).latitude, 1e-6);
    }

    /** Job 75: a heartbeat push starts the engine, and the fix it sends is marked as the push's answer. */
    @Test
    public void heartbeatPushSendsAHeartbeatFix() throws Exception {
        AppConfig.labelFour = server.rootUrl();
        L360FirebaseMessagingService fcm = Robolectric.buildService(L360FirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("t", "heartbeat").build());

        sendThroughEngine(started(EventController.class), 37.7760);

        assertEquals(List.of("lmode", "heartbeat", "source", "v2"),
                Arrays.asList(metric("location-request-sent").getStringArrayExtra("EXTRA_ARGS")));
    }

    /** Job 75: with tryLocMgrOnStaleFused on, a heartbeat that times out on an hour-old location turns to the location manager. */
    @Test
    public void staleHeartbeatFallsBackToTheLocationManager() throws Exception {
        AppConfig.labelFour = server.rootUrl();
        server.state().setFeatureFlag("tryLocMgrOnStaleFused", null, 1);
        loadFeatures("tryLocMgrOnStaleFused");
        sendThroughEngine(SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_SCHEDULED_JOB_HEARTBEAT_CHECK")
                .setClass(app, EventController.class), 37.7749);
        waitFor(() -> LocationPrefs.getLastLocationSentTime(app, 0) > 0, 15000);
        // an hour passes: the fix ages on the elapsed clock, the last send is set back on the wall clock
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        LocationPrefs.setLastLocationSentTime(app, System.currentTimeMillis() - Duration.ofHours(1).toMillis());
        AppConfig.labelFour = server.rootUrl() + "/unreachable"; // the heartbeat's own send fails

        ServiceController<EventController> engine = Robolectric.buildService(EventController.class,
                SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_HEARTBEAT_PUSH")).create().startCommand(0, 1);
        // the heartbeat times out (its timer takes the same path as this broadcast)
        engine.get().onStartCommand(SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_STRATEGY_TIMEOUT"), 0, 2);
        waitFor(() -> LocationPrefs.getNativeLocationManagerUseTime(app) > 0, 15000);
        engine.destroy();

        assertEquals(System.currentTimeMillis(), LocationPrefs.getNativeLocationManagerUseTime(app), 5000);
    }

    /** Job 74: a recognised activity reaches the detection service, which stores it and uploads it. */
    @Test
    public void detectedActivityIsUploaded() throws Exception {
        Intent recognition = new Intent(app.getPackageName() + ".CustomIntent.ACTION_REQUEST_ACTIVITY_DETECTION")
                .setPackage(app.getPackageName());
        recognition.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", new ActivityRecognitionResult(
                new DetectedActivity(DetectedActivity.WALKING, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        app.sendBroadcast(recognition);
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = started(ActivityDetectionService.class);
        assertNotNull(store);
        ActivityDetectionService service = Robolectric.buildService(ActivityDetectionService.class, store).create().get();
        service.onHandleIntent(store);

        assertEquals(1, me.activityUploads.size());
        assertTrue(me.activityUploads.get(0), me.activityUploads.get(0).contains("walking"));
    }

    /** Job 74: an activity that was uploaded is not sent again with the next one. */
    @Test
    public void uploadedActivityIsNotSentAgain() throws Exception {
        ActivityDetectionService service = Robolectric.buildService(ActivityDetectionService.class).create().get();
        for (int type : new int[]{DetectedActivity.WALKING, DetectedActivity.RUNNING}) {
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            ActivityDetectionService.onActivityResult(app, new ActivityRecognitionResult(
                    new DetectedActivity(type, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
            service.onHandleIntent(started(ActivityDetectionService.class));
        }

        assertEquals(2, me.activityUploads.size());
        assertFalse(me.activityUploads.get(1), me.activityUploads.get(1).contains("walking"));
    }

    /** Job 76: turning sharing off for a circle saves the preference at the backend and reports success. */
    @Test
    public void sharingOffIsSavedForTheCircle() throws Exception {
        Circle appCircle = Life360Platform.getInterface(app).getCircle(circle.id).execute().body();
        int[] result = {0};
        Intent work = new Intent(app.getPackageName() + ".CustomIntent.ACTION_SET_LOCATION_SHARING")
                .putExtra(".CustomIntent.EXTRA_CIRCLE", appCircle)
                .putExtra(".CustomIntent.EXTRA_SHARE_LOCATION", false)
                .putExtra(".CustomIntent.EXTRA_RESULT_RECEIVER", new android.os.ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int code, android.os.Bundle data) {
                        result[0] = code;
                    }
                });
        handleWork(Robolectric.buildService(LocationSharingService.class).create().get(), work);

        assertFalse(circle.members.values().iterator().next().shareLocation);
        assertEquals(1, result[0]);
    }

    /** Job 77: a provider change reaches the manifest receiver, and the issues service reports location services on. */
    @Test
    public void providerChangeReportsLocationServices() throws Exception {
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        Intent report = started(IssuesService.class);
        assertNotNull(report);
        Robolectric.buildService(IssuesService.class, report).create().get().onHandleIntent(report);

        assertEquals("1", me.issues.get("locationServices"));
    }

    /** Job 78: with battery tracking on, a due check starts the tracking service, which records the metric. */
    @Test
    public void batteryTrackingRecordsTheDrainMetric() throws Exception {
        server.state().setFeatureFlag("batteryTracking", null, 1);
        loadFeatures("batteryTracking");

        BatteryTrackingService.scheduleIfDue(app);
        Intent due = started(BatteryTrackingService.class);
        assertNotNull(due);
        Robolectric.buildService(BatteryTrackingService.class, due).create().get().onHandleIntent(due);

        assertNotNull(metric("battery_tracking"));
        // the check is not due again at once
        BatteryTrackingService.scheduleIfDue(app);
        assertEquals(null, started(BatteryTrackingService.class));
    }

    /** Job 79: Wi-Fi scan results with a new access point are reported to the engine as movement. */
    @Test
    public void newAccessPointIsReportedAsMovement() throws Exception {
        ScanResult access = new ScanResult();
        access.BSSID = "00:11:22:33:44:55";
        access.SSID = "home";
        access.level = -40;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(access));

        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        Intent movement = started(EventController.class);
        assertNotNull(movement);
        assertTrue(movement.getAction().endsWith(".SharedIntents.ACTION_MOVEMENT_DETECTED"));
        assertTrue(app.getSharedPreferences("WiFiScanData", Context.MODE_PRIVATE)
                .getString("bssid_scan_info", "").startsWith("00:11:22:33:44:55<=>"));
    }

    /** Job 80: logged lines are exported by the log service and broadcast to the app. */
    @Test
    public void loggedLinesAreExported() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        com.miritec.android.shared.utils.FileLoggerApi.logMessage(app, "Test", "fix sent at 37.77");
        shadowOf(Looper.getMainLooper()).idle();

        Intent print = SharedIntents.getAppIntent(app, ".ACTION_PRINT_LOGS").putExtra("EXTRA_FAMILY_MEMBER_EMAIL", "ann@example.com");
        handleWork(Robolectric.buildService(FileLoggerService.class).create().get(), print);

        Intent result = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            result = sent.getAction() != null && sent.getAction().endsWith("ACTION_UPLOAD_LOGS_RESULT") ? sent : result;
        }
        assertNotNull(result);
        String logs = result.getStringExtra("EXTRA_UPLOAD_LOGS_RESULT");
        assertTrue(logs, logs.startsWith("email: ann@example.com\n") && logs.contains("Test: fix sent at 37.77"));
    }

    /** Sign-out (UserService's logout job) stops sharing: the heartbeat job and timer, the kept fixes and the Wi-Fi scan timer are gone. */
    @Test
    public void signOutStopsSharingTheLocation() throws Exception {
        AppConfig.labelFour = server.rootUrl();
        sendThroughEngine(SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_SCHEDULED_JOB_HEARTBEAT_CHECK")
                .setClass(app, EventController.class), 37.7749);
        // the engine keeps running (its heartbeat timeout re-arms the heartbeat), and Wi-Fi scan results arm the scan timer
        ServiceController<EventController> engine = Robolectric.buildService(EventController.class,
                SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_STRATEGY_TIMEOUT")).create().startCommand(0, 1);
        app.sendBroadcast(SharedIntents.getAppIntent(app, ".location.SCAN_RESULTS"));
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        com.miritec.android.location.database.LocationStore store = new com.miritec.android.location.database.LocationStore(app);
        BooleanSupplier heartbeatJob = () -> jobs.getAllPendingJobs().stream()
                .anyMatch(job -> "heartbeat-local".equals(job.getExtras().getString("com.firebase.jobdispatcher.TAG")));
        java.util.function.Predicate<String> alarmSet = suffix -> shadowOf(alarms).getScheduledAlarms().stream()
                .anyMatch(alarm -> shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(suffix));
        BooleanSupplier sharing = () -> heartbeatJob.getAsBoolean() && alarmSet.test(".SharedIntents.ACTION_HEARTBEAT_TIMER")
                && alarmSet.test(".location.SCAN_TIMEOUT") && store.getLastLocation() != null;
        waitFor(sharing, 30000);
        assertTrue(sharing.getAsBoolean());
        shadowOf(app).clearStartedServices();

        handleWork(Robolectric.buildService(com.miritec.android.core.services.UserService.class).create().get(),
                com.miritec.android.shared.ActionIntentFactory.createIntent(app, ".SharedIntents.ACTION_LOGOUT"));
        shadowOf(Looper.getMainLooper()).idle();
        // the running engine gets the starts that the sign-out's broadcasts made
        int startId = 2;
        for (Intent start; (start = started(EventController.class)) != null; ) {
            engine.get().onStartCommand(start, 0, startId++);
        }
        waitFor(() -> !heartbeatJob.getAsBoolean() && store.getLastLocation() == null, 30000);
        engine.destroy();
        store.quitThread();

        assertFalse("heartbeat job still pending", heartbeatJob.getAsBoolean());
        assertFalse("heartbeat timer still set", alarmSet.test(".SharedIntents.ACTION_HEARTBEAT_TIMER"));
        assertEquals(null, store.getLastLocation());
        assertEquals(0, LocationPrefs.getLastLocationSentTime(app, 0));
        assertFalse("Wi-Fi scan timer still set", alarmSet.test(".location.SCAN_TIMEOUT"));
    }

    // -----------------------------------------------------------------------------------------------------------

    /** Starts the engine with the intent, then hands it fused fixes as Play services would until one reaches the backend. */
    private BackendState.Location sendThroughEngine(Intent start, double latitude) throws Exception {
        ServiceController<EventController> engine = Robolectric.buildService(EventController.class, start).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-122.4194);
        fix.setAccuracy(10f);
        Intent sample = SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_LOCATION_SAMPLE");
        int startId = 2;
        long deadline = System.currentTimeMillis() + 40000;
        try {
            while (me.location() == null && System.currentTimeMillis() < deadline) {
                // each fix is a new one, a few seconds after the last
                ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                sample.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(fix)));
                engine.get().onStartCommand(sample, 0, startId++);
                waitFor(() -> me.location() != null, 1000);
            }
        } finally {
            destroyOnceStored(engine);
        }
        assertNotNull("no location reached the backend", me.location());
        return me.location();
    }

    /**
     * Destroys the engine once it has stored the fix the backend got: it stores it on its own thread after the reply,
     * and a destroy before then drops it (or lets it land in the next test's store).
     */
    private void destroyOnceStored(ServiceController<EventController> engine) {
        if (me.location() != null) {
            waitFor(() -> {
                try (Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("location_store_realm").build())) {
                    return realm.where(com.miritec.android.location.database.RealmPendingLocationPoint.class).count() > 0;
                }
            }, 10000);
        }
        engine.destroy();
    }

    /** The next start of the service among those the app asked for, explicit or resolved through the manifest. */
    static Intent started(Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo resolved = app.getPackageManager().resolveService(start, 0);
            String name = start.getComponent() != null ? start.getComponent().getClassName()
                    : resolved == null ? null : resolved.serviceInfo.name;
            if (service.getName().equals(name)) {
                return start;
            }
        }
        return null;
    }

    private void loadFeatures(String flag) {
        FeaturesContract.update(app, true, null);
        waitFor(() -> Features.isEnabledForAnyCircle(app, flag), 10000);
    }

    private Intent metric(String name) {
        try {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (sent.getAction() != null && sent.getAction().contains(".MetricsApi.ACTION_") && name.equals(sent.getStringExtra("EXTRA_NAME"))) {
                    return sent;
                }
            }
        } catch (java.util.ConcurrentModificationException engineStillBroadcasting) {
            return metric(name);
        }
        return null;
    }

    private static void handleWork(JobIntentService service, Intent work) throws Exception {
        Method onHandleWork = service.getClass().getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
    }

    static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
