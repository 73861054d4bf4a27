/*
 * Coordinates three detectors to decide when a trip begins. start stores the listener and, when
 * the engine is not in driving mode and nothing is running yet, starts activity recognition and
 * transition detection together. Whichever of the two reports driving first stops the other and
 * starts drive detection. Drive detection then confirms the drive (listener.onStart once) or
 * reports aeroplane speed (onStop). It may instead report a false activity, which records the
 * failed detection and restarts recognition unless the max-speed flag is set, in which case onStop
 * is called. stop can shut down recognition and clear the listener, and always stops a running
 * drive detection.
 */
package com.selrator.coreEngine.tripinit;

import android.content.Context;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.coreEngine.activity.ActivityDetectionHelper;
import com.selrator.coreEngine.activity.TransitionDetectionHelper;
import com.selrator.coreEngine.drive.DriveDetectionHelper;

public class TripInitiator {

    private DriveDetectionHelper driveDetectionHelper;
    private ActivityDetectionHelper activityRecognitionHelper;
    private Context mContext;
    private TransitionDetectionHelper transitionHelper;

    /**
     * Callbacks from drive detection; they read the listener field declared further down, which is
     * null before start and after stop(true).
     */
    private final DriveDetectionHelper.DriveDetectionListener driveDetectionListener =
            new DriveDetectionHelper.DriveDetectionListener() {
                @Override
                public void onDriveDetectionTrigger() {
                    CoreLogger.logEntry(true, ApiConfig.stateLabel + "TI",
                            "onDriveDetected", "Drive Detected");
                    if (listener != null) {
                        listener.onStart();
                        // Cleared right after, so onStart fires at most once per start call.
                        listener = null;
                    }
                }

                @Override
                public void onFalseActivity() {
                    EngineUtils.logUserFriendly("onFalseActivityRecognition called", mContext);
                    // With the stored max-speed flag unset, the detection counts as false: it is
                    // recorded and recognition restarts. With it set, onStop is sent and the
                    // listener is kept.
                    if (!DataStore.getMaxSpeedReached(mContext)) {
                        CoreLogger.logEntry(true, ApiConfig.stateLabel + "TI",
                                "onFalseActivityRecognition",
                                "False Activity Detected - Restarting Activity Recognition");

                        if (mContext != null) {
                            // Only recorded when a context exists; recognition restarts either
                            // way.
                            recordFalseDrive(mContext);

                        }
                        startActivityRecognition2();
                    } else {
                        CoreLogger.logTagged("TI", "onFalseActivityRecognition",
                                "AeroplaneSpeedFlag :" + DataStore.getMaxSpeedReached(mContext));
                        if (listener != null) {
                            listener.onStop();
                        }
                    }
                }

                @Override
                public void onAeroplaneSpeed() {
                    if (listener != null) {
                        listener.onStop();
                    }
                }

                // Appends the current detection info and the false-drive reason, joined by a
                // comma, to the false-drive history, then clears both so the next detection starts
                // empty; the reads must happen before the clears.
                private void recordFalseDrive(Context context) {
                    DataStore.addFalseDriveDetectionInfo(context, DataStore.getCurrentDriveDetectionInfo(context) + "," + DataStore.getFalseDriveDetectionReason(context));
                    DataStore.clearCurrentDriveDetectionInfo(context);
                    DataStore.setFalseDriveDetectionReason(context, "");
                }
            };


    /**
     * Publishes warning 11004 whenever notifications are disabled, but does not block the start.
     * Recognition starts only when the engine is not in driving mode and getTripInitMode reports
     * nothing running, so an already running detector is never restarted. Transition detection
     * starts only if it is not started yet. Any exception is logged and swallowed.
     */
    private void startActivityRecognition2() {
        try {
            // User notification change
            if (EngineUtils.areNotificationsDisabled(mContext)) {
                CoreLogger.logEntry(true, "TI",
                        "startActivityRecognition", "Notifications are disabled!");
                EngineUtils.logUserFriendly("Notifications are disabled! \n", mContext);
                ErrorInfo errorInfo = new ErrorInfo("NotificationDisabled",
                        11004, "Warning: Notifications are disabled. As a result, foreground services may be affected. Trip Detection and Recording\u00a0may become inconsistent unless enabled again.");
                ErrorManager.getInstance().publishError(errorInfo);
            }

            // Engine mode 1 is the driving mode
            if (DrivingEngineManager.getInstance().getEngineMode() != 1) {
                if (getTripInitMode() == TRIP_INIT_MODE_NOT_INITIALIZED) {
                    activityRecognitionHelper.startRecognition();

                    if (transitionHelper != null && !transitionHelper.isStarted()) {
                        CoreLogger.logEntry(true, "TI", "startActivityTransitionDetection", "Transition Detection Started");
                        transitionHelper.start();
                    }
                } else {
                    CoreLogger.logEntry(true, ApiConfig.stateLabel + "TI",
                            "startActivityRecognition", "NOT starting Activity Recognition, as TripInitMode is + " + getTripInitMode());
                }
            } else {
                CoreLogger.logEntry(true, ApiConfig.stateLabel + "TI",
                        "startActivityRecognition", "NOT starting Activity Recognition,  EngineMode() == DEMEngineMode.ENGINE_MODE_DRIVING");
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TI", "startActivityRecognition()", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Receives onStart and onStop; set by start, cleared after onStart and by stop(true).
     */
    private TripInitiatorListener listener;

    /**
     * Activity recognition reported driving: transition detection is stopped so only one trigger
     * leads to drive detection.
     */
    private final ActivityDetectionHelper.DriveDetectedListener activityRecognitionListener = new ActivityDetectionHelper.DriveDetectedListener() {
        @Override
        public void onDriveDetected() {
            CoreLogger.logEntry(true, ApiConfig.stateLabel + "TI",
                    "onDriveActivityDetected", "Driving Activity Detected");
            if (transitionHelper != null) {
                transitionHelper.stop();
            }
            startDriveDetection();
        }

    };


    /**
     * Mirror of the activity callback: recognition is stopped before drive detection starts.
     */
    private final TransitionDetectionHelper.TransitionDetectedListener transitionListener = new TransitionDetectionHelper.TransitionDetectedListener() {
        @Override
        public void onDriveDetected() {
            CoreLogger.logEntry(true, ApiConfig.stateLabel + "TI",
                    "onDriveActivityDetected", "Driving Activity Detected");
            if (activityRecognitionHelper != null) {
                activityRecognitionHelper.stopRecognition();
            }

            startDriveDetection();
        }

    };

    private void startDriveDetection() {
        CoreLogger.logDetail(ApiConfig.stateLabel + "TI", "startDriveDetection");
        if (driveDetectionHelper != null) {
            driveDetectionHelper.startDriveDetection();
        } else {
            CoreLogger.logTagged("TI", "startDriveDetection", "mDriveDetectionHelper is NULL..");
        }
    }

    /**
     * Activity recognition is checked first, so when recognition and drive detection are both
     * started the result is 1, not 2.
     */
    public int getTripInitMode() {
        int mode;
        if (activityRecognitionHelper != null && activityRecognitionHelper.isStarted()) {
            mode = TripInitiator.TRIP_INIT_MODE_ACTIVITY_RECOGNITION;
        } else if (driveDetectionHelper != null && driveDetectionHelper.isStarted()) {
            mode = TripInitiator.TRIP_INIT_MODE_DRIVE_DETECTION;
        } else {
            mode = TripInitiator.TRIP_INIT_MODE_NOT_INITIALIZED;
        }
        return mode;
    }

    private static final int TRIP_INIT_MODE_NOT_INITIALIZED = 0;
    private static final int TRIP_INIT_MODE_ACTIVITY_RECOGNITION = 1;
    private static final int TRIP_INIT_MODE_DRIVE_DETECTION = 2;

    /**
     * All three helpers are created here and share this context, so the null checks elsewhere only
     * matter if a field is later cleared.
     */
    public TripInitiator(Context context) {
        mContext = context;
        activityRecognitionHelper = new ActivityDetectionHelper(context, activityRecognitionListener);
        driveDetectionHelper = new DriveDetectionHelper(context, driveDetectionListener);
        transitionHelper = new TransitionDetectionHelper(context, transitionListener);
    }

    /**
     * Any nonzero objection pauses both recognition and transition detection, and zero unpauses
     * them: 3 gives setPaused(true). Drive detection is not affected.
     */
    public void addObjection(int objection) {
        if (activityRecognitionHelper != null) {
            activityRecognitionHelper.setPaused(objection != 0);
            transitionHelper.setPaused(objection != 0);
        } else {
            CoreLogger.logEntry(true, "TI", "addObjection", "Cannot add objection as ActivityRecognitionHelper is NULL..");
        }
    }

    /**
     * The listener is replaced before recognition starts, so callbacks from this start reach the
     * new listener.
     */
    public void start(TripInitiatorListener listener) {
        CoreLogger.logEntry(true, "TI", ApiConfig.stateLabel + "startTripInitiator", "started TripInitiator - TripInitMode " + getTripInitMode());
        this.listener = listener;
        startActivityRecognition2();

    }

    /**
     * stop(false) keeps recognition, transition detection and the listener in place and only stops
     * drive detection if it is running.
     */
    public void stop(boolean shouldStopActivityRecognition) {
        CoreLogger.logEntry(true, ApiConfig.stateLabel + "TI", "stopTripInitiator",
                "shouldStopActivityRecognition: " + shouldStopActivityRecognition);
        if (shouldStopActivityRecognition) {
            if (activityRecognitionHelper != null) {
                activityRecognitionHelper.stopRecognition();
            }
            if (transitionHelper != null) {
                transitionHelper.stop();
            }
            listener = null;
        }

        if (driveDetectionHelper != null && driveDetectionHelper.isStarted()) {
            CoreLogger.logEntry(true, ApiConfig.stateLabel + "TI",
                    "stopDriveDetection()", "Stopping Drive Detection");
            driveDetectionHelper.stopDriveDetection();
        }
    }

    /**
     * onStart reports a confirmed drive; onStop reports aeroplane speed, or a false activity while
     * the max-speed flag is set.
     */
    public interface TripInitiatorListener {
        void onStart();

        void onStop();
    }

}
