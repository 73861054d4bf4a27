package com.selrator.coreEngine.activity;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.mock.RecordingWriter;
import com.selrator.coreEngine.sensors.SensorListenerType;
import com.selrator.coreEngine.sensors.TransitionDataManager;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ExecutorRegistry;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Transition Detection Helper.
 * Handles enabling and processing of transition APIs
 */
public class TransitionDetectionHelper {
    /**
     * Static, so this value is shared by every instance. start() resets it to false, and any EXIT
     * event sets it to true. An IN_VEHICLE ENTER is ignored until an exit has been seen after the
     * start.
     */
    private static boolean shouldProcess;
    private final Context context;
    private final TransitionDetectedListener listener;
    private boolean started;
    private boolean paused;
    private TransitionDataManager.TransitionUpdateListener transitionListener;

    /**
     * Initiator
     *
     * @param context  context dependency
     * @param listener to notify of legitimate drive detection
     */

    public TransitionDetectionHelper(Context context, TransitionDetectedListener listener) {
        this.transitionListener = new TransitionReceiver();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Notify listener that a drive detected
     *
     * @param activityType was driving activity
     * @param confidence   value stored with the drive event
     */
    private void notifyDriveDetected(int activityType, int confidence) {
        // Transition updates are unregistered before the event is saved and the listener is told.
        stop();
        if (listener != null) {
            if (context != null)
                saveDriveEvent(context, activityType, confidence);
            listener.onDriveDetected();
        }
    }

    /**
     * Invoked to save a drive event.
     * Moves the current drive detection info to the unprocessed trips, then records the new one.
     *
     * @param context      application context
     * @param activityType of trip detected from motion APIs
     * @param confidence   value stored with the drive event
     */
    private void saveDriveEvent(Context context, int activityType, int confidence) {
        if (!TextUtils.isEmpty(DataStore.getCurrentDriveDetectionInfo(context)))
            DataStore.addUnprocessedTripInfo(context, DataStore.getCurrentDriveDetectionInfo(context) + ",-1,-1");
        // Uses the same ",-1,-1" hand-off as ActivityDetectionHelper, but records TRIP mode. The
        // confidence slot receives the transition type passed in from processTransitionUpdates.
        DataStore.setCurrentDriveDetectionInfo(context, System.currentTimeMillis(), ApiConfig.SensorMode.T.name(), activityType, confidence);
    }

    /**
     * Transition Notification Receiver
     */
    public final class TransitionReceiver implements TransitionDataManager.TransitionUpdateListener {

        @Override
        public void onTransitionResult(final ActivityTransitionResult result) {
            ExecutorRegistry.getExecutor("TransitionUpdate").execute(new Runnable() {
                @Override
                public void run() {
                    // A null result or a paused helper drops the update. The paused flag is read
                    // when the task runs.
                    if (!paused & result != null) {
                        processTransitionUpdates(result);
                    }
                }
            });
        }
    }

    /**
     * Processes activity transition updates
     *
     * @param result
     */
    private void processTransitionUpdates(ActivityTransitionResult result) {
        for (ActivityTransitionEvent event : result.getTransitionEvents()) {
            //Resume processing once an exit is received after a reset (start)
            if (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
                shouldProcess = true;
            }

            CoreLogger.logTagged("TD_H", "processTransitionUpdates", event.toString()
                    + (shouldProcess ? "shouldStartProcessing=true" : "shouldStartProcessing=false"));

            //Check if Transition Enter and activity is Driving Event
            if (shouldProcess && started
                    && (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    && (event.getActivityType() == DetectedActivity.IN_VEHICLE)) {
                EngineUtils.logUserFriendly("Driving activity" + " detected. \n", context);
                // The transition type is passed as the second argument and ends up stored as the
                // confidence value. The loop still continues over the remaining events in this
                // result, but stop() clears started, so they are only recorded.
                onDriveDetected(event.getActivityType(), event.getTransitionType());
            } else {

                CoreLogger.logTagged("TD_H", "processTransitionUpdates", "Driving Activity Enter not detected.");
            }
            // Every event is recorded, whether or not it triggered detection.
            if (EngineUtils.isEngineReady()) {
                RecordingWriter.appendTransitionData(event);
            }
        }
    }

    /**
     * Processes a detected drive transition.
     *
     * @param activityType
     * @param activityTransitionType
     */
    private void onDriveDetected(int activityType, int activityTransitionType) {
        CoreLogger.logTagged("TD_H", "driveDetected", "Drive Activity Detected!!");
        notifyDriveDetected(activityType, activityTransitionType);
    }

    /**
     * Start receiving transition events and process
     */
    public void start() {
        if (!started) {
            CoreLogger.logEntry(true, "TD_H", "startActivityTransitionDetection", "Transition Detection Helper : Started Recognition");
            TransitionDataManager.getInstance(context).registerForTransitionUpdates(transitionListener, SensorListenerType.BROADCAST);
            // Each fresh start waits for a new EXIT before an ENTER can count. stop() does not
            // reset this flag.
            shouldProcess=false;
            started = true;
        } else {
            CoreLogger.logTagged("TD_H", "startActivityTransitionDetection", "Not Starting, isStarted :"+started);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Stops processing and notifying regarding transition events.
     */
    public void stop() {
        if(started){
            started=false;
            CoreLogger.logTagged("TD_H", "stopTransitionUpdates", "Stopped Recognition");
            TransitionDataManager.getInstance(context).unregisterFromTransitionUpdates(transitionListener,SensorListenerType.BROADCAST);
        }else{
            CoreLogger.logTagged("TD_H", "stopTransitionUpdates", "Not Stopping Recognition,isStarted :" + started);
        }

    }

    public interface TransitionDetectedListener {
        void onDriveDetected();
    }
}
