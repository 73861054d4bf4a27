/*
 * Shared setup for engine tests: it resets process-wide engine state by reflection, then drives
 * the engine as a host app and a phone would. freshEngine nulls the listed static fields, empties
 * the file-writer map, fakes mounted storage and the device id, and binds the engine to the
 * current Application. It also marks configuration as just downloaded and points data files at a
 * test folder. resumeEngine readies the device and registers the host's listener and sensor
 * provider; startDrive feeds an in-vehicle activity and a fix through the DeviceSensors listeners
 * and creates the two services the engine asks Android to start, using await to wait on the
 * engine's executors.
 */
package com.selrator;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Environment;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.model2.EventDetails;
import com.selrator.coreEngine.model2.TripSummary;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.storage.DataPaths;
import com.selrator.sensors.listener.SensorTransitionSource;
import com.selrator.sensors.listener.TransitionListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test plumbing: the engine keeps process-wide singletons, and Robolectric gives every test a new
 * Application, so each test starts from a fresh engine bound to its own Application.
 */
public final class EngineTestSupport {
    /**
     * Each row is a class name followed by the static fields freshEngine sets to null; some rows
     * list two fields, an instance and a cached context.
     */
    private static final String[][] SINGLETONS = {
            {"com.selrator.coreEngine.driving.DrivingEngineManager", "instance", "appContext"},
            {"com.selrator.coreEngine.driving.DrivingEngineService", "instance"},
            {"com.selrator.coreEngine.driving.TripRecorder", "instance"},
            {"com.selrator.kernel.core.KernelManager", "instance"},
            {"com.selrator.kernel.core.receiver.DataReceiver", "instance"},
            {"com.selrator.coreEngine.collision.CollisionManager", "instance", "appContext"},
            {"com.selrator.coreEngine.config.TripConfig", "instance"},
            {"com.selrator.coreEngine.mock.ReplayConfig", "instance"},
            {"com.selrator.coreEngine.sensors.MotionSensorManager", "instance"},
            {"com.selrator.coreEngine.sensors.LocationDataManager", "instance"},
            {"com.selrator.coreEngine.sensors.ActivityDataManager", "instance"},
            {"com.selrator.coreEngine.sensors.TransitionDataManager", "instance"},
            {"com.selrator.sensors.SensorController", "instance"},
            {"com.selrator.coreEngine.support.ErrorManager", "instance"},
            {"com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager", "cachedConfiguration"},
            {"com.selrator.coreEngine.InternalConfiguration.CollisionConfigurationManager", "collisionConfiguration"},
            {"com.selrator.coreEngine.InternalConfiguration.DistractedDrivingConfigurationManager", "distractedDrivingConfiguration"},
    };

    private EngineTestSupport() {
    }

    /**
     * Clears the engine's singletons and hands it this test's Application, as the app does in
     * its onCreate.
     */
    public static Application freshEngine() throws Exception {
        // A renamed class or field makes Class.forName or getDeclaredField throw, so the test
        // fails in setup rather than running on old state.
        for (String[] entry : SINGLETONS) {
            Class<?> type = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                Field field = type.getDeclaredField(entry[i]);
                field.setAccessible(true);
                // A null target sets the static field itself, so the class no longer holds an
                // object from an earlier test.
                field.set(null, null);
            }
        }
        // The writer map is emptied so no writer from an earlier test stays registered.
        Field writers = Class.forName("com.selrator.coreEngine.support.AsyncFileWriter").getDeclaredField("instances");
        ((Map<?, ?>) writers.get(null)).clear();
        // a device with mounted storage and 1 GB free, so the engine does not stop for low storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        Application app = RuntimeEnvironment.getApplication();
        // the engine keys its trip-file encryption on the device id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        // Bound after the reset loop, because that loop nulls the engine's appContext; set
        // earlier, the new context would be cleared again.
        DrivingEngineManager.setContext2(app);
        // The engine's configuration hosts are fixed outside servers with no setting to point
        // them elsewhere, so every test starts just after a configuration download: none is due.
        long now = System.currentTimeMillis();
        // All three timestamps share one value of now, so the configuration, collision and
        // distracted-driving checks all see the same moment.
        DataStore.setLastUpdatedTime(app, now);
        DataStore.setLastUpdatedTimeForCollision(app, now);
        DataStore.setLastUpdatedTimeForDistractedDriving(app, now);
        DataStore.setNextCollisionKvmDownload(app, 720);
        DataStore.setNextDistractedDrivingKvmDownload(app, 720);
        // Data files go under a test-only folder in this Application's external files directory;
        // the trailing separator lets paths be built by appending a file name.
        DataPaths.baseDir = app.getExternalFilesDir(null) + File.separator + "CoreEngine_test" + File.separator;
        // The cached log path is cleared after baseDir changes, so a path held from an earlier
        // test is not kept.
        Field logPath = Class.forName("com.selrator.coreEngine.support.ProductionLogFileManager").getDeclaredField("cachedLogPath");
        logPath.setAccessible(true);
        logPath.set(null, null);
        return app;
    }

    /**
     * A phone with location on, a charged battery and the permissions granted.
     */
    @SuppressWarnings("deprecation")
    public static void readyDevice(Application app) {
        // Fine, coarse and activity-recognition permissions are granted on the shadow application,
        // so the engine's permission checks pass.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Level 80 over scale 100 is an 80% charge; as a sticky broadcast it is what a later
        // battery-status registration receives.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * The host app restarting with an engine its user started in an earlier session: it registers
     * for every callback and hands in its sensor provider, which resumes the engine.
     */
    public static DrivingEngineManager resumeEngine(Application app, DeviceSensors sensors, HostListener host) {
        // Device readiness comes first, then the user-started flag, then the listener and capture
        // mask, and the sensor provider last: handing in the provider resumes the engine, so the
        // host must already be listening.
        readyDevice(app);
        DataStore.setEngineStartedByUser(app, true);
        DrivingEngineManager manager = DrivingEngineManager.getInstance();
        manager.setEventListener(host);
        manager.registerEventCapture(4095);
        manager.setSensorProvider(sensors);
        return manager;
    }

    /**
     * The phone reports an in-vehicle activity and a fix at driving speed: the engine detects the
     * drive and starts its trip service, which Android then creates.
     */
    public static void startDrive(Application app, DeviceSensors sensors, Location firstFix) throws InterruptedException {
        // The in-vehicle detection, at confidence 90 and timed at the fix's time, goes through the
        // listener the engine registered via registerActivityRecognition; that field is null until
        // the engine has done so.
        sensors.recognitionListener.onResult(new com.google.android.gms.location.ActivityRecognitionResult(
                new com.google.android.gms.location.DetectedActivity(com.google.android.gms.location.DetectedActivity.IN_VEHICLE, 90),
                firstFix.getTime(), android.os.SystemClock.elapsedRealtime()));
        // Polls until a service start request is queued.
        await(() -> Shadows.shadowOf(app).peekNextStartedService() != null);
        // Robolectric does not create started services by itself, so the service is built from the
        // queued intent and only create() is run.
        org.robolectric.Robolectric.buildService(com.selrator.coreEngine.driving.DriveDetectionService.class,
                Shadows.shadowOf(app).getNextStartedService()).create();
        // push calls the listener from registerLocationUpdates, which must have been registered
        // since the last connect(), because connect clears it.
        sensors.push(firstFix);
        // The intent is taken without waiting, so the trip service request must already be queued
        // when push returns.
        org.robolectric.Robolectric.buildService(com.selrator.coreEngine.driving.DrivingEngineService.class,
                Shadows.shadowOf(app).getNextStartedService()).create();
    }

    /**
     * Waits for work the engine hands to its executors.
     */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds without failing; callers assert the outcome themselves.
        long deadline = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Work posted to the main looper runs between checks, and the 20 ms sleep lets the
            // executor threads progress.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * A GPS fix as the fused location provider reports it.
     */
    public static Location fix(long time, double lat, double lng, float speedMetersPerSecond) {
        // Accuracy 5 m, bearing 0 and altitude 10 are fixed; only time, position and speed vary
        // between fixes.
        Location location = new Location("fused");
        location.setTime(time);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speedMetersPerSecond);
        location.setAccuracy(5f);
        location.setBearing(0f);
        location.setAltitude(10);
        return location;
    }

    /**
     * The sensor provider a host app hands to the engine through
     * DrivingEngineManager.setSensorProvider; the test plays the device and pushes fixes.
     */
    public static class DeviceSensors implements SensorTransitionSource {
        /**
         * Each field holds the last listener the engine registered for that feed, so the test can
         * push data into it; each stays null until the engine registers.
         */
        public TransitionListener<Location> locationListener;
        public TransitionListener<ActivityTransitionResult> transitionListener;
        public TransitionListener<ActivityRecognitionResult> recognitionListener;
        public TransitionListener<SensorEvent> accelerometerListener;

        public void push(Location location) {
            locationListener.onResult(location);
        }

        @Override
        public void registerActivityTransitions(TransitionListener<ActivityTransitionResult> listener, ActivityTransitionRequest request) {
            transitionListener = listener;
        }

        @Override
        public void registerActivityRecognition(TransitionListener<ActivityRecognitionResult> listener, long intervalMillis) {
            recognitionListener = listener;
        }

        @Override
        public void registerSensorListener(TransitionListener<SensorEvent> listener, int samplingRate) {
            accelerometerListener = listener;
        }

        /**
         * Unregistering does nothing, so accelerometerListener keeps the last listener registered.
         */
        @Override
        public void unregisterSensorListener(TransitionListener<SensorEvent> listener, int samplingRate) {
        }

        @Override
        public void registerLocationUpdates(TransitionListener<Location> listener, long fixInterval, float distanceFit) {
            locationListener = listener;
        }

        @Override
        public void connect() {
            // connect drops the location listener, so push has no listener to call until
            // registerLocationUpdates runs again.
            locationListener = null;
        }

        /**
         * Pause, resume, disconnect and release do nothing, so the engine's calls to them leave
         * every listener as it was.
         */
        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void release() {
        }
    }

    /**
     * Records what the engine reports to the host app.
     */
    public static class HostListener implements DrivingEngineManager.DrivingEventListener {
        /**
         * Each list keeps its callbacks in arrival order, so tests can check both counts and
         * contents.
         */
        public final List<TripSummary> started = new ArrayList<>();
        public final List<TripSummary> ended = new ArrayList<>();
        public final List<TripSummary> finalized = new ArrayList<>();
        public final List<ErrorInfo> errors = new ArrayList<>();
        public final List<EventDetails> events = new ArrayList<>();
        /**
         * Counts calls to onEngineStopped.
         */
        public int engineStopped;

        @Override
        public void onTripStarted(TripSummary trip) {
            started.add(trip);
        }

        @Override
        public void onTripEnded(TripSummary trip, boolean tripSyncComplete) {
            ended.add(trip);
        }

        @Override
        public void onTripFinalized(TripSummary trip) {
            finalized.add(trip);
        }

        /**
         * Trip updates and status changes are not recorded.
         */
        @Override
        public void onTripUpdated(TripSummary mSubTrips) {
        }

        @Override
        public void onError(ErrorInfo error) {
            errors.add(error);
        }

        @Override
        public void onEngineStopped() {
            engineStopped++;
        }

        @Override
        public void onEvent(EventDetails eventDetails) {
            events.add(eventDetails);
        }

        @Override
        public void onStatusChanged(String status) {
        }

        @Override
        public String getDeviceId() {
            // Both ids are reported as null.
            return null;
        }

        @Override
        public String getSessionId() {
            return null;
        }
    }
}
