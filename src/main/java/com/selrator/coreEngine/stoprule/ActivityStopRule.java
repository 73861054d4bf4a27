/*
 * Decides from a stream of activity-recognition results when drive detection should end because
 * the user appears not to be driving. The totals persist across calls for the life of the instance
 * and are never reset, so every qualifying result adds to the same running sums.
 */
package com.selrator.coreEngine.stoprule;

import android.content.Context;

import com.selrator.coreEngine.drive.DriveDetectionHelper;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityStopRule extends StopRule<ActivityRecognitionResult> {
    /**
     * Counts only qualifying results: STILL, RUNNING, WALKING or ON_FOOT with a confidence of at
     * least 60.
     */
    private int nonDrivingCount = 0;
    private int confidenceSum = 0;

    public ActivityStopRule(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return DriveDetectionHelper.FALSE_ACTIVITY_ACTION;
    }

    @Override
    public boolean shouldStopDrive(ActivityRecognitionResult data) {
        final int detectedActivityType = data.getMostProbableActivity().getType();
        final int confidence = data.getMostProbableActivity().getConfidence();
        // Any other activity type skips the totals and returns false.
        switch (detectedActivityType) {
            case DetectedActivity.STILL:
            case DetectedActivity.RUNNING:
            case DetectedActivity.WALKING:
            case DetectedActivity.ON_FOOT:
                CoreLogger.logDetail("NDAP", "Activity type and confidence " + detectedActivityType + " : " + confidence);
                if (confidence >= 60) {
                    nonDrivingCount++;
                    confidenceSum += confidence;

                    // Calculate the averaged confidence for the non driving activities
                    if (nonDrivingCount >= 3L) {
                        // Integer division. Example: confidences 70, 85, 90 give 245 / 3 = 81,
                        // which stops detection. Confidences 60, 80, 90 give 76, which does not; a
                        // later 95 then gives 325 / 4 = 81, which does.
                        int confidenceAvg = confidenceSum / nonDrivingCount;
                        // If the average confidence of non driving activity is at least 80 after at least 3 detections
                        // Stop Drive Detection
                        if (confidenceAvg >= 80L) {
                            CoreLogger.logEntry(true, "NDAP", "shouldStopDriveDetection", "Stopping drive detection as the average confidence of " + nonDrivingCount +
                                    " non driving activity is " + confidenceAvg);
                            // The reason is stored only when the rule was built with a context.
                            if(context != null){
                                DataStore.setFalseDriveDetectionReason(context, "NDAP");
                            }
                            return true;
                        }
                    }
                }
        }
        return false;
    }
}
