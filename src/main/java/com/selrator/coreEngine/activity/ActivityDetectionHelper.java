/*
 * Turns activity recognition results into a single drive-detected callback. startRecognition
 * registers an inner receiver with the shared activity data manager. Each result is handed to the
 * ActivityDetection executor, where, unless paused, it is evaluated and then recorded when the
 * engine is ready. A drive is declared either from one IN_VEHICLE result with confidence of at
 * least 75, or from the running average of recent IN_VEHICLE samples. On detection, recognition is
 * stopped and the sample list cleared; when a listener is set, the previous drive detection record
 * is moved to the unprocessed trips, a new one is stored, and the listener is called.
 */
package com.selrator.coreEngine.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.mock.MotionUpdateReader;
import com.selrator.coreEngine.mock.RecordingWriter;
import com.selrator.coreEngine.sensors.ActivityDataManager;
import com.selrator.coreEngine.sensors.SensorListenerType;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ExecutorRegistry;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityDetectionHelper {
    private final Context context;
    private final DriveDetectedListener listener;

    /**
     * started keeps the listener from being registered or unregistered twice; paused is read
     * inside the executor task, so results are dropped without unregistering.
     */
    private boolean started, paused;
    private ActivityDataManager.ActivityListener activityListener;


    private MotionUpdateReader motionReader;

    public interface DriveDetectedListener {
        void onDriveDetected();
    }

    //region Activity Confidence, Speed based
    private long lastSampleTime = 0;
    /**
     * Holds (activity type, confidence) pairs for recent results with confidence of 50 or more;
     * only IN_VEHICLE pairs are ever stored, because isInVehicleType admits nothing else. Cleared
     * on detection and after a gap of more than two minutes.
     */
    private List<Pair<Integer, Integer>> activitySamples = new ArrayList<>();
    //endregion

    public ActivityDetectionHelper(Context context, DriveDetectedListener listener) {
        // One receiver instance is kept so that the same object is passed to registerListener and
        // unregisterListener.
        activityListener = new ActivityRecognitionReceiver();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Listener that evaluates recognized activities and notifies when a drive is detected.
     *
     */
    public final class ActivityRecognitionReceiver implements ActivityDataManager.ActivityListener {

        /**
         * Receives activity recognition results and processes them on the activity detection executor.
         *
         * @param result is the activity recognition result.
         */

        @Override
        public void onActivityResult(final ActivityRecognitionResult result) {
                  // The paused check runs when the task executes, so results arriving while paused
                  // are discarded rather than deferred; recording happens after evaluation.
                  ExecutorRegistry.getExecutor("ActivityDetection").execute(new Runnable() {
                      @Override
                      public void run() {
                          if (!paused) {
                              processActivity(result);
                              if (EngineUtils.isEngineReady()) {
                                  RecordingWriter.appendMotionData(result);
                              }
                          }
                      }
                  });
              }

            private void onDriveDetected(int activityType, int confidence) {
                CoreLogger.logEntry(true, "AD_H", "driveDetected", "ActivityDetectionReceiver : Drive Activity Detected!!");
                activitySamples.clear();
                notifyDriveDetected(activityType, confidence);
            }

            /**
             * Processes the recognized activity
             *
             * @param result
             */
            private boolean processActivity(ActivityRecognitionResult result) {
                Pair<Integer, Integer> activitySample = null;
                DetectedActivity detectedActivity = result.getMostProbableActivity();
                CoreLogger.logTagged("AD_H", "processRecognisedActivity", "Start motion activity updates to start trip");
                if (isInVehicleType(detectedActivity.getType())) {
                    activitySample = new Pair<>(detectedActivity.getType(), detectedActivity.getConfidence());
                    // Fast path: a single IN_VEHICLE result at 75 or above triggers at once,
                    // without touching activitySamples or lastSampleTime.
                    if ((detectedActivity.getType() == DetectedActivity.IN_VEHICLE) && (detectedActivity.getConfidence() >= 75)) {

                        CoreLogger.logDetail("AD_H", "Drive detected with IN_VEHICLE confidence " + detectedActivity.getConfidence());
                        EngineUtils.logUserFriendly("ActivityDetectionHelper Drive detected with IN_VEHICLE confidence "
                                + detectedActivity.getConfidence(), context);

                        notifyDriveDetected(detectedActivity.getType(), detectedActivity.getConfidence());
                        return true;
                    } else {
                        CoreLogger.logTagged("AD_H", "processRecognisedActivity", "ActivityDetectionReceiver : Detected Activity : " +
                                EngineUtils.activityName(detectedActivity.getType()) + " Confidence : " + detectedActivity.getConfidence());
                    }
                }

                if (activitySample != null) {
                    long sinceLastSampleTimeDelta = System.currentTimeMillis() - lastSampleTime;
                    // Samples older than 120000 ms no longer count; the first sample, with
                    // lastSampleTime still 0, never clears the list.
                    if (lastSampleTime != 0 && sinceLastSampleTimeDelta > 2 * 60 * 1000) {
                        // Clean old entries
                        activitySamples.clear();
                    }


                    // Results between 0 and 49 are not stored but still advance lastSampleTime,
                    // keeping the existing samples from expiring.
                    if (detectedActivity.getConfidence() >= 50) {

                        activitySamples.add(activitySample);

                        int totalConfidence = 0;
                        int totalSamples = 0;
                        // Walks from newest to oldest and checks the average once at least two
                        // samples are counted, so the newest qualifying window wins. Example:
                        // stored 55 and 60 average 57, so there is no drive; a new 70 gives
                        // (70+60)/2 = 65, and a drive is detected with confidence 65. Integer
                        // division truncates, so 64.5 counts as 64.
                        for (int u = activitySamples.size() - 1; u >= 0; u--) {
                            Pair<Integer, Integer> sample = activitySamples.get(u);
                            if (sample.first == DetectedActivity.IN_VEHICLE) {
                                totalSamples++;
                                totalConfidence += sample.second;
                                if (totalSamples >= 2) {
                                    int avgConfidence = totalConfidence / totalSamples;

                                    if (avgConfidence >= 65) {

                                        if (motionReader != null && motionReader.isActive()) {
                                            EngineUtils.logUserFriendly("Driving activity" + " detected. \n", context);
                                        }
                                        onDriveDetected(DetectedActivity.IN_VEHICLE, avgConfidence);
                                        return true;
                                    }
                                }
                            }
                        }

                    }
                    // Reached only when no drive was detected, so this marks the last evaluated
                    // IN_VEHICLE result.
                    lastSampleTime = System.currentTimeMillis();
                }
                return false;
            }
        }

    private boolean isInVehicleType(int activityType) {
        return activityType == DetectedActivity.IN_VEHICLE;
    }

    /**
     * Recognition is stopped before the listener runs; without a listener nothing is saved, and
     * without a context only the save is skipped.
     */
    private void notifyDriveDetected(int activityType, int confidence) {
        stopRecognition();
        activitySamples.clear();
        if (listener != null) {
            if (context != null)
                saveDriveEvent(context, activityType, confidence);
            listener.onDriveDetected();
        }
    }

    private void saveDriveEvent(Context context, int activityType, int confidence) {
        // An existing current record is moved to the unprocessed trips with ",-1,-1" appended
        // before being replaced; the new record carries the time, sensor mode A, activity type and
        // confidence.
        if (!TextUtils.isEmpty(DataStore.getCurrentDriveDetectionInfo(context)))
            DataStore.addUnprocessedTripInfo(context, DataStore.getCurrentDriveDetectionInfo(context) + ",-1,-1");
        DataStore.setCurrentDriveDetectionInfo(context, System.currentTimeMillis(), ApiConfig.SensorMode.A.name(), activityType, confidence);
    }

    public void startRecognition() {
            // A second call while started does nothing, so the listener is registered once.
            if(!started){
                CoreLogger.logEntry(true,"AD_H","startActivityRecognition","Activity Recognition Helper : Started Recognition");
                ActivityDataManager.getInstance(context).registerListener(activityListener, SensorListenerType.BROADCAST);
                started=true;
            }

    }

    /**
     * Takes effect on the next executed task; registration is unchanged.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * When not started this only logs; the motion reader is stopped whenever it is active,
     * independently of started.
     */
    public void stopRecognition() {
        if(started){
            started=false;
            CoreLogger.logEntry(true, ApiConfig.stateLabel + "AD_H", "stopActivityRecognition", "Stopped Recognition");
            ActivityDataManager.getInstance(context).unregisterListener(activityListener, SensorListenerType.BROADCAST);
        }else{
            CoreLogger.logTagged(ApiConfig.stateLabel + "AD_H", "stopActivityRecognition", "Not stopping Recognition");
        }
        if(motionReader != null && motionReader.isActive()) {
            motionReader.stop();
            motionReader = null;
        }
    }

    public boolean isStarted() {
        return started;
    }
}
