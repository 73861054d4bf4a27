/*
 * Controls drive detection and trip recording for the app. startEngine starts four device-state
 * monitors, works out objections (GPS off, unsafe battery, airplane mode, snooze) as bits in
 * objectionFlags, and starts the trip initiator with those flags. When the initiator reports a
 * start, startService launches the recording service and eight trip monitors, but only while the
 * engine is started and no objection is set. Monitors and other callers raise and clear objections
 * through addObjection and removeObjection; every change runs onObjectionChanged, which retries
 * the initiator and publishes errors. stopTrip, snooze and onDestroy tear monitors down and stop
 * the kernel trip.
 */
package com.selrator.coreEngine.driving;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;

import com.selrator.coreEngine.collision.CollisionManager;
import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager;
import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.config.TripConfig;
import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.driving.monitors.AeroplaneSpeedMonitor;
import com.selrator.coreEngine.driving.monitors.AeroplaneToNormalMonitor;
import com.selrator.coreEngine.driving.monitors.AirplaneModeMonitor;
import com.selrator.coreEngine.driving.monitors.BatteryMonitor;
import com.selrator.coreEngine.driving.monitors.DateTimeChangeMonitor;
import com.selrator.coreEngine.driving.monitors.DateTimeChangeMonitor2;
import com.selrator.coreEngine.driving.monitors.DrivingMonitor;
import com.selrator.coreEngine.driving.monitors.GpsDelayMonitor;
import com.selrator.coreEngine.driving.monitors.GpsQualityMonitor;
import com.selrator.coreEngine.driving.monitors.GpsStateMonitor;
import com.selrator.coreEngine.driving.monitors.MaxGapMonitor;
import com.selrator.coreEngine.driving.monitors.MinDistanceMonitor;
import com.selrator.coreEngine.driving.monitors.SnoozeMonitor;
import com.selrator.coreEngine.driving.monitors.TripAutoStopMonitor;
import com.selrator.coreEngine.driving.monitors.TripAutoStopWithMotionMonitor;
import com.selrator.coreEngine.receiver.ConnectivityReceiver;
import com.selrator.coreEngine.mock.ReplayConfig;
import com.selrator.coreEngine.sensors.MotionSensorManager;
import com.selrator.coreEngine.config2.ConfigManager;
import com.selrator.coreEngine.tripinit.TripInitiator;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.storage.DataPaths;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.coreEngine.support.ExecutorRegistry;
import com.selrator.coreEngine.support.ProductionLogSender;
import com.selrator.kernel.core.KernelManager;
import com.selrator.sensors.SensorController;
import com.selrator.sensors.listener.SensorTransitionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrivingEngine implements EngineController {
    private final Context context;
    /**
     * Created lazily by startTripInitiator and set back to null once it completes or is stopped
     * with an emptied queue.
     */
    private TripInitiator tripInitiator;

    private SensorTransitionSource sensorProvider;
    private DrivingEngineManager.DrivingEventListener eventListener;
    private DrivingDataListener listener;
    private boolean engineStarted;

    /**
     * Bitmask of reasons that block a trip; the log text names 1 GPS disabled, 2 battery unsafe, 4
     * system airplane mode, 8 aeroplane speed, 16 snooze and 32 engine disabled, and a trip
     * service starts only while it is 0.
     */
    private int objectionFlags;

    /**
     * Null until startEngine creates it, so monitor start and stop calls before that end in the
     * logged exception path.
     */
    private List<DrivingMonitor> monitors;

    private int enabledMask = 4095;

    /**
     * Registered in startEngine and unregistered then set to null in onDestroy, so a second
     * onDestroy skips the unregister.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * Callbacks from the trip initiator: onStart means a drive was detected and recording may
     * begin, onStop means aeroplane-like speed or no location update was seen.
     */
    private final TripInitiator.TripInitiatorListener tripInitListener = new TripInitiator.TripInitiatorListener() {

        @Override
        public void onStart() {
            CoreLogger.logEntry(true, "DE","onComplete()", "Trip initiation completed, starting service.!!");
            // Dropping the reference makes the next startTripInitiator build a fresh initiator.
            tripInitiator = null;
            DataStore.setMaxSpeedReached(context, false);

            // With geo lock on outside a US locale, the internal configuration is refreshed and no
            // service is started.
            if(InternalConfigurationManager.getInternalConfiguration(context).isGeoLock() && !EngineUtils.isLocaleUSA(context)){
                CoreLogger.logEntry(true, "DE","onComplete()", "locale :  " + DataStore.getDeviceLocale(context));
                InternalConfigurationManager.refreshInternalConfiguration(context);
            }else {
                if (!EngineUtils.isStorageLow()) {
                    CoreLogger.logEntry(true, "DE","TripInit - onComplete", "Starting Driving engine service. \n");
                    // startService still checks engineStarted and objectionFlags, so this can end
                    // in only logging and republishing errors.
                    startService();
                } else {
                    CoreLogger.logEntry(true, "DE","TripInit - onComplete","Cannot start Driving engine service as Device Storage is low. \n");
                    PermissionHelper.handleOutOfStorage();
                }
            }
        }

        @Override
        public void onStop() {
            CoreLogger.logEntry(true, "DE", "TripInit - onAeroplaneSpeedDetected", "Speed is either above Maximum permitted speed or no location update, starting monitor");
            // Aeroplane speed objection
            addObjection(8);
            // Uses the engine held by DrivingEngineManager rather than this instance, so both must
            // be the same object for the monitor to clear the objection here.
            startMonitor(new AeroplaneToNormalMonitor(context, DrivingEngineManager.getInstance().engine));
        }
    };

    /**
     * Receives errors from ErrorManager, forwards them to the app listener and also writes them to
     * the user-facing log.
     */
    private final ErrorManager.ErrorListener errorListener = new ErrorManager.ErrorListener() {
        @Override
        public void onError(ErrorInfo error) {

            // getEventListener broadcasts a missing-listener intent when none is set, so a lost
            // listener is reported on every error.
            if (getEventListener() != null) {
                if (error != null) {
                    eventListener.onError(error);
                } else {
                    CoreLogger.logEntry(true, "DE","onErrorOccurred", "error == null for onError()");
                }
            } else {
                CoreLogger.logEntry(true, "DE","onErrorOccurred", "mEventListener == null for onError(): " + error);
            }

            // Runs whether or not forwarding succeeded; a null error is logged as unknown.
            reportError(error);
        }
    };

    public DrivingEngine(Context context) {
        CoreLogger.logTagged("DE","DrivingEngine", "DrivingEngine constructor is called!");
        // Keeps only the application context so the engine does not hold on to an Activity or
        // Service passed in.
        this.context = context.getApplicationContext();
        try {
            ErrorManager.getInstance().addListener(errorListener);
            // Sets a static base directory shared by all storage code; failures here are logged
            // and construction still completes.
            DataPaths.baseDir = DataStore.getApplicationPath(this.context);
        } catch (Exception exception) {
            CoreLogger.logEntry(true, "DE","DrivingEngine()", "Exception: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Callers that set several flags pass triggerUpdate false and call onObjectionChanged once at
     * the end, as checkObjectionAndStart does.
     */
    private void addObjectionFlag(int objectionFlag, boolean triggerUpdate) {
        objectionFlags |= objectionFlag;
        if (triggerUpdate) {
            onObjectionChanged();
        }
    }

    /**
     * True only when every bit of mask is set in enabledMask; a mask of 0 is always enabled.
     */
    protected boolean isEnabled(int mask) {
        return (enabledMask & mask) == mask;
    }

    private void reportError(ErrorInfo error) {
        if(error == null) {
            EngineUtils.logUserFriendly("Received unknown error from sdk\n", context);
            CoreLogger.logTagged("DE","categoriseEvent", "Received unknown error from sdk\n");
        } else {
            EngineUtils.logUserFriendly(" Error code received : " + error.getErrorCode() + "\n" + error.getAdditionalInfo() + "\n", context);
            CoreLogger.logTagged("DE","categoriseEvent", "" + error.getErrorCode());
        }
    }

    /**
     * The monitor is added to the list only if start() does not throw, so a failed monitor is
     * never stopped later.
     */
    private synchronized void startMonitor(DrivingMonitor monitor) {
        try {
            monitor.start();
            monitors.add(monitor);
        } catch (Exception exception) {
            CoreLogger.logEntry(true, "DE","startMonitorService()", "Exception: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Matches the exact runtime class, not subclasses, and stops and removes only the first match,
     * so a duplicate monitor of the same class would stay running.
     */
    private synchronized void stopMonitor(Class<? extends DrivingMonitor> monitorClass) {
        try {
            DrivingMonitor monitor = null;
            for (DrivingMonitor currentMonitor : monitors) {
                if (currentMonitor.getClass() == monitorClass) {
                    monitor = currentMonitor;
                    break;
                }
            }
            if (monitor != null) {
                monitor.stop();
                monitors.remove(monitor);
            }
        } catch (Exception exception) {
            CoreLogger.logEntry(true, "DE","stopMonitoringService()", "Exception: " + exception.getLocalizedMessage());
        }
    }

    /**
     * With emptyQueue false the initiator is stopped but kept, so the next startTripInitiator
     * reuses the same instance.
     */
    private void stopTripInitiator(boolean emptyQueue) {
        CoreLogger.logEntry(true, "DE","stopTripInitiator", "Should Stop DriveDetection");
        if (tripInitiator != null) {
            tripInitiator.stop(emptyQueue);
            if (emptyQueue) {
                tripInitiator = null;
            }
        }
    }

    private void setSensorProvider(SensorTransitionSource sensorProvider) {
        CoreLogger.logDetail(ApiConfig.stateLabel + "DE","setSensorProvider");
        this.sensorProvider = sensorProvider;
        // Passes the provider on to the motion sensor manager, which reads motion through it.
        MotionSensorManager.getInstance(context).setSensorProvider(this.sensorProvider);

        EngineUtils.logUserFriendly("Sensor Provider instance is accepted. ", context);
    }

    /**
     * Starts recording only when the engine is started and objectionFlags is 0; a started engine
     * with objections republishes their errors instead.
     */
    private void startService() {
        if (engineStarted && objectionFlags == 0) {
            Intent serviceIntent = new Intent(context, DrivingEngineService.class);

            // From Android O, background apps must use startForegroundService for the service to
            // be allowed to run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getApplicationContext().startForegroundService(serviceIntent);
            } else {
                context.getApplicationContext().startService(serviceIntent);
            }

            // These eight monitors are the set stopped by stopAllMonitors at the end of each trip.
            startMonitor(new GpsDelayMonitor(context, this));
            startMonitor(new DateTimeChangeMonitor(context, this));
            startMonitor(new TripAutoStopMonitor(context, this));
            startMonitor(new TripAutoStopWithMotionMonitor(context, this));
            startMonitor(new MaxGapMonitor(context, this));
            startMonitor(new AeroplaneSpeedMonitor(context, this));
            startMonitor(new MinDistanceMonitor(context, this));
            startMonitor(new GpsQualityMonitor(context, this, DrivingEngineManager.getInstance().engine));

        } else if (engineStarted) {
            CoreLogger.logEntry(true, ApiConfig.stateLabel + "DE", "startService","LOOK - Engine already running");
            pushObjectionErrors();
        } else {
            CoreLogger.logEntry(true, ApiConfig.stateLabel + "DE", "startService","LOOK - Engine not started");
        }
    }

    //Check all the error conditions to start
    private void checkObjectionAndStart() {
        // Each check only ORs a bit in; bits set earlier are never cleared here.
        if (!EngineUtils.isGpsEnabled(context)) {
            addObjectionFlag(1, false);
            CoreLogger.logEntry(true, "DE","checkObjectionAndStart", "Adding GPS_DISABLED_OBJECTION.");
        }
        if (!EngineUtils.isBatterySafeNow(context)) {
            addObjectionFlag(2, false);
            CoreLogger.logEntry(true, "DE","checkObjectionAndStart", "Adding BATTERY_UNSAFE_OBJECTION.");
        }
        if (EngineUtils.isAirplaneModeOn(context)) {
            addObjectionFlag(4, false);
            CoreLogger.logEntry(true, "DE","checkObjectionAndStart", "Adding SYSTEM_AEROPLANE_MODE_ON_OBJECTION.");
        }

        long snoozeTime = DataStore.getSnoozeReleaseTime(context);
        // A release time in the future means the engine is still suspended; e.g. a release 90,500
        // ms from now gives snooze(90), since integer division drops the remainder.
        if (snoozeTime > System.currentTimeMillis()) {
            addObjectionFlag(16, false);
            CoreLogger.logEntry(true, "DE","checkObjectionAndStart", "Adding SNOOZE_OBJECTION.");
            // snooze stores a new release time, stops any trip and restarts the SnoozeMonitor for
            // the remaining time.
            snooze((snoozeTime - System.currentTimeMillis()) / 1000);
        } else {
            // A past release time is reset to 0 so the engine is not treated as suspended later.
            DataStore.setSnoozeReleaseTime(context, 0);
        }
        // One update for all flags set above, which retries the initiator and publishes the
        // matching errors.
        onObjectionChanged();
    }

    /**
     * Stops only the trip monitors started in startService; the battery, airplane mode, GPS state
     * and second date/time monitors keep running.
     */
    private void stopAllMonitors() {
        stopMonitor(GpsDelayMonitor.class);
        stopMonitor(DateTimeChangeMonitor.class);
        stopMonitor(TripAutoStopWithMotionMonitor.class);
        stopMonitor(TripAutoStopMonitor.class);
        stopMonitor(MaxGapMonitor.class);
        stopMonitor(AeroplaneSpeedMonitor.class);
        stopMonitor(MinDistanceMonitor.class);
        stopMonitor(GpsQualityMonitor.class);
    }

    private void stopAllProcess() {
        CoreLogger.logEntry(true, ApiConfig.stateLabel + "DE","stopAllProcess", "Stopping all Processes!!");
        // The initiator is dropped only in shutdown mode 3; onDestroy clears engineStarted and the
        // flags first, so this holds there unless a trip service is driving.
        stopTripInitiator(DrivingEngineManager.getInstance().getEngineMode() == 3);
        // The termination id and type depend on whether the user shut the engine down.
        if (DataStore.isEngineShutdownByUser(context)) {
            stopTrip(2, 12, 0);
        } else {
            stopTrip(1, 2, 0);
        }
        // Stops every monitor in the list, including the engine-level ones, and empties the list.
        stopAllMonitoringServices();
    }

    private synchronized void stopAllMonitoringServices() {
        CoreLogger.logEntry(true, ApiConfig.stateLabel + "DE","stopAllMonitoringServices", "stopAllMonitoringServices has been called!!");
        try {
            if (monitors == null) {
                return;
            }
            for (DrivingMonitor monitor : monitors) {
                monitor.stop();
            }
            monitors.clear();
        } catch (Exception exception) {
            CoreLogger.logEntry(true, "DE","stopAllMonitoringServices()", "Exception: " + exception.getLocalizedMessage());
        }
    }

    private void startTripInitiator() {
        CoreLogger.logEntry(true, "DE","startTripInitiator", "Start trip initiator called ");
        try {
            // The initiator runs only in mode 0 (idle), so not while driving, snoozed or shut
            // down.
            if (getEngineMode() == 0) {
                if (tripInitiator == null) {
                    this.tripInitiator = new TripInitiator(context);
                }
                // If initiation is already running, start is skipped but the current objections
                // are still passed on below.
                if (tripInitiator.getTripInitMode() == 0) {
                    CoreLogger.logEntry(true, "DE",ApiConfig.stateLabel + "startTripInitiator", "Trip Initiator Started");
                    tripInitiator.start(tripInitListener);
                } else {
                    CoreLogger.logTagged("DE",ApiConfig.stateLabel + "startTripInitiator","Trip initiator is already in progress. Trip init mode: " + tripInitiator.getTripInitMode());
                }
                // Passes the whole current bitmask so the initiator knows what blocks a trip.
                tripInitiator.addObjection(objectionFlags);
            } else {
                CoreLogger.logEntry(true, "DE",ApiConfig.stateLabel + "startTripInitiator","Cannot start Activity Recognition : EngineMode " + DrivingEngineManager.getInstance().getEngineMode());
            }
        } catch (Exception exception) {
            CoreLogger.logEntry(true, "DE","startTripInitiator()", "Exception: " + exception.getLocalizedMessage());
        }
    }

    private void onObjectionChanged() {
        CoreLogger.logEntry(true, "DE","onObjectionChanged", String.valueOf(objectionFlags));
        try {
            //Start trip initiator whether this engine is started or not.
            startTripInitiator();
            if (objectionFlags != 0) {
                CoreLogger.logEntry(true, "DE","onObjectionChanged", "Objection Flags : " + objectionFlags);
                pushObjectionErrors();
            }
        } catch (Exception exception) {
            CoreLogger.logEntry(true, "DE","onObjectionChanged()", "Exception: " + exception.getLocalizedMessage());
        }
    }

    private void pushObjectionErrors() {
        TripConfig config = ConfigValidator.getActiveConfiguration();
        // Only snooze, battery and GPS objections build error reports; the remaining flags are
        // just logged.
        if (hasObjection(16)) {
            ErrorInfo errorInfo = new ErrorInfo("ErrorTripStart", 10005,
                    "Cannot start the trip, Engine is in suspension mode");
            errorInfo.putAdditionalInfo("EngineAutoResumeTime",
                    DataStore.getSnoozeReleaseTime(context));
            // The guard only decides what gets logged; the error object is still built either way.
            if (errorInfo.getCategory() == null || errorInfo.getErrorCode() == 0 || errorInfo.getAdditionalInfo().isEmpty()) {
                CoreLogger.logEntry(true, "DE","pushObjectionErrors", "One of Error Category,Code or Additional Info is empty");
            } else {
                StringBuilder additionalInfoBuilder = new StringBuilder();
                for (Map.Entry<String, Object> entry : errorInfo.getAdditionalInfo().entrySet()) {
                    additionalInfoBuilder.append(entry.getKey()).append(" : ").append(entry.getValue()).append(" ");
                }
                CoreLogger.logEntry(true, "DE","pushObjectionErrors", "Error category is :" + errorInfo.getCategory() +
                        "Error Code is :" + errorInfo.getErrorCode() + "Additional Info :" +
                        additionalInfoBuilder.toString());
            }
        }

        if (hasObjection(2)) {
            // Records both the required level, which depends on whether a charger is connected,
            // and the current level.
            ErrorInfo errorInfo = new ErrorInfo("ErrorTripStart",
                    10001,
                    "If battery level of the phone is low, trip recording will not be executed.");
            errorInfo.putAdditionalInfo("BatteryLevelRequired",
                    EngineUtils.isChargerConnected(context) ? config.getMinBatteryLevelWhileCharging()
                            : config.getMinBatteryLevelWhileUnPlugged());
            errorInfo.putAdditionalInfo("CurrentBatteryLevel",
                    EngineUtils.getBatteryLevel(context));

            if (errorInfo.getCategory() == null || errorInfo.getErrorCode() == 0 || errorInfo.getAdditionalInfo().isEmpty()) {
                CoreLogger.logEntry(true, "DE","pushObjectionErrors", "One of Error Category,Code or Additional Info is empty");
            } else {
                StringBuilder additionalInfoBuilder = new StringBuilder();
                for (Map.Entry<String, Object> entry : errorInfo.getAdditionalInfo().entrySet()) {
                    additionalInfoBuilder.append(entry.getKey()).append(" : ").append(entry.getValue()).append(" ");
                }

                CoreLogger.logEntry(true, "DE","pushObjectionErrors", "Error category is :" + errorInfo.getCategory() +
                        "Error Code is :" + errorInfo.getErrorCode() + "Additional Info :" +
                        additionalInfoBuilder.toString());
            }
            // Sends the error to ErrorManager, which calls errorListener and so the app's event
            // listener.
            ErrorManager.getInstance().publishError(errorInfo);
        }

        if (hasObjection(1)) {
            // No additional info is added, so the empty-info log branch is taken for this error.
            ErrorInfo errorInfo = new ErrorInfo("ErrorTripStart", 10002,
                    "Location service of the phone is disabled");
            if (errorInfo.getCategory() == null || errorInfo.getErrorCode() == 0 || errorInfo.getAdditionalInfo().isEmpty()) {
                CoreLogger.logEntry(true, "DE","pushObjectionErrors", "One of Error Category,Code or Additional Info is empty ");
            } else {
                StringBuilder additionalInfoBuilder = new StringBuilder();
                for (Map.Entry<String, Object> entry : errorInfo.getAdditionalInfo().entrySet()) {
                    additionalInfoBuilder.append(entry.getKey()).append(" : ").append(entry.getValue()).append(" ");

                }
                CoreLogger.logEntry(true, "DE","pushObjectionErrors", "Error category is :" + errorInfo.getCategory() +
                        "Error Code is :" + errorInfo.getErrorCode() + "Additional Info :" +
                        additionalInfoBuilder.toString());
            }
            ErrorManager.getInstance().publishError(errorInfo);
        }

        if (hasObjection(8)) {
            CoreLogger.logEntry(true, "DE","pushObjectionErrors", "Constants.TripObjectionFlags.AEROPLANE_MODE_ON_OBJECTION, doing nothing");
        }

        if (hasObjection(4)) {
            CoreLogger.logEntry(true, "DE","pushObjectionErrors", "Constants.TripObjectionFlags.SYSTEM_AEROPLANE_MODE_ON_OBJECTION, doing nothing");
        }

        if (hasObjection(32)) {
            CoreLogger.logEntry(true, "DE","pushObjectionErrors", "Constants.TripObjectionFlags.ENGINE_DISABLED, doing nothing");
        }
    }

    /**
     * Repeated calls return early until onDestroy resets engineStarted.
     */
    public void startEngine() {
        try {
            if (engineStarted) {
                CoreLogger.logEntry(true, ApiConfig.stateLabel + "DE","startEngine", "Engine already started. Hence returning!!");
                return;
            }
            CoreLogger.logEntry(true, ApiConfig.stateLabel + "DE","startEngine", "Driving Engine startEngine called!");

            // A new list replaces any previous one, so monitors must be stopped before a restart.
            this.monitors = new ArrayList<>();

            if (this.sensorProvider == null) {
                // Falls back to the default sensor controller when no provider was supplied
                // through startEngineWithSensorProvider.
                setSensorProvider(SensorController.getInstance(context));
            } else {
                CoreLogger.logEntry(true, ApiConfig.stateLabel + "DE","startEngine", "sensorProvider already set");
            }

            // Must be set before startTripInitiator, since getEngineMode reports idle (0) only
            // when engineStarted is true.
            engineStarted = true;
            // Persisted so startEngineWithSensorProvider can restart the engine automatically
            // later.
            DataStore.setEngineStartedByUser(context, true);

            ErrorManager.getInstance().addListener(errorListener);

            startTripInitiator();

            startMonitor(new BatteryMonitor(context, this));
            startMonitor(new AirplaneModeMonitor(context, this));
            startMonitor(new GpsStateMonitor(context, this));
            startMonitor(new DateTimeChangeMonitor2(context, this));

            // Calls startTripInitiator again through onObjectionChanged, this time passing the
            // freshly computed objections.
            checkObjectionAndStart();
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            CoreLogger.logEntry(true, ApiConfig.stateLabel + "DE", "startEngine()","Execution complete");
            EngineUtils.logUserFriendly("Engine Started Successfully\n\n", context);
        } catch (Exception exception) {
            CoreLogger.logEntry(true, "DE","startEngine()", "Exception: " + exception.getLocalizedMessage());
        }
    }

    /*
     * The objection is added only after the trip has been stopped.
     * */

    @Override
    public void stopTrip(int terminationId, int terminationType, int objection) {

        try {
            //Ignore the stop trip call if a collision is in progress
            if (InternalConfigurationManager.getInternalConfiguration(context).isCollisionDetectionEnabled()) {
                // During a collision, stop requests of termination type 0 or 14 are dropped so the
                // trip keeps recording.
                if ((terminationType == 0 ||
                        terminationType == 14)
                        && CollisionManager.getInstance().isCollisionInProgress()) {
                    EngineUtils.logUserFriendly("Skipping stop trip, collision event in progress, terminationType = " + terminationType,context);
                    CoreLogger.logEntry(true, "DE","stopTrip", "Collision event is in progress, stop trip with termination type = " + terminationType + " is ignored");

                    if (terminationType == 14) {
                        CoreLogger.logEntry(true, "DE","stopTrip", "Collision event is in progress, restarting TripAutoStopWithMotionMonitor");
                        // Replaces the auto-stop monitor that made this type 14 request, so
                        // auto-stop keeps being checked.
                        startMonitor(new TripAutoStopWithMotionMonitor(context, this));
                    }
                    return;
                }
            }else {
                CoreLogger.logEntry(true, "DE","stopTrip", " Collision: Collision Detection is disabled");

            }

            CoreLogger.logEntry(true, "DE","stopTrip", "stopTrip called");
            // Happens before the mode check, so trip monitors stop even when no trip is recording.
            stopAllMonitors();

            // Mode 1 means the service instance exists and the kernel status is 1.
            if (getEngineMode() == 1) {
                String log = "Trip in progress,trip Recording stopped with termination ID:" + terminationId + ",Termination Type: "
                        + terminationType;
                CoreLogger.logEntry(true, "DE","stopTrip", log);

                //Set Trip Stop Reason
                if(null != context) {
                    // Stored as id and type joined by a comma, e.g. 2 and 12 give "2,12".
                    DataStore.setTripStopReason(context, terminationId + "," + terminationType);
                }

                KernelManager.getInstance(context).stopTrip(terminationId,
                        terminationType, objection);

                // After a type 13 stop, AeroplaneToNormalMonitor is started so the engine can tell
                // when normal movement resumes.
                if (terminationType == 13) {
                    startMonitor(new AeroplaneToNormalMonitor(context, this));
                }
            } else {
                CoreLogger.logEntry(true, "DE","stopTrip", "No trip is in progress");
                // With no trip running, the pending detection is cancelled and its initiator
                // dropped.
                stopTripInitiator(true);
                ReplayConfig.getInstance().setStopRequested(false);
            }
            // Even an objection of 0 goes through addObjection and so re-runs onObjectionChanged,
            // which can restart detection.
            addObjection(objection);
        } catch (Exception exception) {
               CoreLogger.logEntry(true, "DE","stopTrip(int terminationId, int terminationType, int objection)", "Exception: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Suspends trip detection for durationSecond seconds, e.g. snooze(600) stores a release time
     * 600,000 ms from now.
     */
    public void snooze(long durationSecond) {
        try {
            CoreLogger.logEntry(true, "DE","snooze", "snooze duration : " + durationSecond);

            DataStore.setSnoozeReleaseTime(context, System.currentTimeMillis() + (durationSecond * 1000));

            // Only one SnoozeMonitor runs at a time; an earlier one is stopped before the new
            // duration is set.
            stopMonitor(SnoozeMonitor.class);
            CoreLogger.logEntry(true, "DE","snooze", "Stopping Trip. Adding SNOOZE_OBJECTION");
            // Objection 16 is set after the trip stops, which makes getEngineMode report suspended
            // (2) while no trip drives.
            stopTrip(2, 8, 16);

            SnoozeMonitor snoozeMonitor = new SnoozeMonitor(context, this);

            snoozeMonitor.setSnoozeMillis(durationSecond * 1000);
            startMonitor(snoozeMonitor);
        } catch (Exception exception) {
            CoreLogger.logEntry(true, "DE","snooze", "Exception: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Stores the provider first, then starts the engine only if a user start was persisted by an
     * earlier startEngine.
     */
    void startEngineWithSensorProvider(SensorTransitionSource sensorProvider) {
        CoreLogger.logDetail("DE","startEngine with SensorProvider");
        setSensorProvider(sensorProvider);

        if(DataStore.hasEngineStartedByUser(context)){
            startEngine();
        }
    }

    void setEventListener(DrivingEngineManager.DrivingEventListener listener) {
        this.eventListener = listener;
    }

    void setStateListener(DrivingDataListener listener) {
        this.listener = listener;
    }

    /**
     * Null receivers are ignored; otherwise logs are sent on the file executor, away from the
     * calling thread.
     */
    public void requestDrivingEngineLogs(DrivingLogReceiver logReceiver) {
        CoreLogger.logEntry(true, "DE","requestDrivingEngineLogs", "");
        if (logReceiver != null) {
            ExecutorRegistry.getFileExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    new ProductionLogSender().sendProductionLogs(logReceiver);
                }
            });
        }
    }

    /**
     * Clears engineStarted and the flags before stopAllProcess so getEngineMode reports shutdown
     * there unless a trip service is still driving.
     */
    public final void onDestroy() {
        try {
            CoreLogger.logTagged("DE","onDestroy", "");
            this.engineStarted = false;
            objectionFlags = 0;
            stopAllProcess();
            ErrorManager.getInstance().removeListener(errorListener);
            if (connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
            sensorProvider = null;
        } catch (Exception exception) {
            CoreLogger.logEntry(true, "DE","onDestroy()", "Exception: " + exception.getLocalizedMessage());
        }
    }

    @Override
    public void addObjection(int objection) {
        addObjectionFlag(objection, true);
    }

    @Override
    public final int getEngineMode() {
        // Modes are checked in priority order: driving, then suspended by snooze, then idle, then
        // shutdown.
        if (DrivingEngineService.getInstance() != null && KernelManager.getInstance(context).getStatus() == 1) {
            CoreLogger.logTagged("DE","getEngineMode", "Engine mode driving");
            return 1;
        } else if (hasObjection(16)) {
            CoreLogger.logTagged("DE","getEngineMode", "Engine mode suspended");
            return 2;
        } else if (engineStarted) {
            CoreLogger.logTagged("DE","getEngineMode", "Engine mode Idle");
            return 0;
        } else {
            CoreLogger.logTagged("DE","getEngineMode", "Engine mode shutdown");
            return 3;
        }

    }

    @Override
    public boolean hasObjection(int objection) {
        // True only when every bit of objection is set; hasObjection(0) is always true.
        return (objectionFlags & objection) == objection;
    }

    /**
     * Ignored unless the engine is started; it stops with the same id and type as a user shutdown.
     */
    public final void stopTripRecording() {
        if (engineStarted) {
            CoreLogger.logEntry(true, "DE","stopTripRecording", "stopTripRecording has been called");
            stopTrip(2, 12, 0);
        }
    }

    @Override
    public void removeObjection(int objection) {
        // The XOR clears exactly the given bits because the check first ensures all are set, e.g.
        // flags 18 with removeObjection(16) gives 2, while removeObjection(3) with flags 2 changes
        // nothing.
        if (hasObjection(objection)) {
            CoreLogger.logTagged("DE","removeObjection", "Objection - " + objection);
            objectionFlags ^= objection;
            onObjectionChanged();
        }
    }

    /**
     * Ends a suspension early: clearing objection 16 lets onObjectionChanged restart detection
     * once the mode is idle again.
     */
    @Override
    public void resetSnooze() {
        try {
            CoreLogger.logTagged("DE","resetSnooze", " ");
            EngineUtils.logUserFriendly("Engine resumed from suspension.\n", context);

            // Resetting the stored release time stops checkObjectionAndStart from restoring the
            // snooze on the next start.
            DataStore.setSnoozeReleaseTime(context, 0);
            stopMonitor(SnoozeMonitor.class);

            removeObjection(16);
        } catch (Exception exception) {
            CoreLogger.logEntry(true, "DE","resetSnooze", "Exception: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Replaces the whole mask, so every bit isEnabled should report must be included.
     */
    void setEnabledMask(int enabledMask) {
        this.enabledMask = enabledMask;
    }

    /**
     * Returns null when no listener is set, after broadcasting that the listener is missing so the
     * app can register one.
     */
    public DrivingEngineManager.DrivingEventListener getEventListener() {
        try {
            if (eventListener != null) {
                return eventListener;
            }
            if (context != null) {
                Intent intent = new Intent("com.selrator.coreEngine.EVENT_LISTENER_MISSING");

                // Up to Android N an implicit broadcast is used; newer versions address each
                // manifest receiver explicitly, since implicit broadcasts no longer reach them.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    context.sendBroadcast(intent);
                } else {
                    /*Newer versions: send the broadcast explicitly to each receiver registered in the manifest*/
                    List<ResolveInfo> broadcastReceivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
                    CoreLogger.logTagged("DE","getEventListener", "broadcastReceivers.size " + broadcastReceivers.size());
                    for (ResolveInfo resolveInfo : broadcastReceivers) {
                        intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        context.sendBroadcast(intent);
                    }
                }
            } else {
                CoreLogger.logTagged("DE","getEventListener", "mContext is null ");
            }
        } catch (Exception exception) {
            CoreLogger.logTagged("DE","getEventListener", exception.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Hands the mask to ConfigManager, which holds which phone handling events are reported.
     */
    public void registerForPhoneHandlingEvents(int phoneEventMask)
    {
        ConfigManager.getInstance().setFlags(phoneEventMask);
        CoreLogger.logTagged("DE","registerForPhoneHandlingEvents", "registerForPhoneHandlingEvents is called. phoneEventMask is :" + phoneEventMask);
    }

    DrivingDataListener getListener()
    {
        return listener;
    }


}
