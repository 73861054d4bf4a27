/*
 * Stops the trip when, during a low-speed stretch, activity recognition reports the user on foot.
 * Filtered locations below 2.75 switch activity updates on once, and locations at or above it
 * switch them off and reset the counters; motionActive keeps these switches from repeating. The
 * activity listener counts confident on-foot, walking or running results and stops the trip once
 * enough of them agree. stop unregisters both the location listener and the activity listener.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.Context;

import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.mock.RecordingWriter;
import com.selrator.coreEngine.sensors.ActivityDataManager;
import com.selrator.coreEngine.sensors.SensorListenerType;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Listens for activity updates while the speed is low
 * and stops the trip once on-foot activity is detected
 */
public class TripAutoStopWithMotionMonitor extends LocationDrivingMonitor {
	/**
	 * True between startActivityUpdates and stopActivityUpdates; it keeps the activity listener
	 * from being registered twice.
	 */
	private boolean motionActive; // motion data collection active
	/**
	 * Both are reset only by stopActivityUpdates, so they accumulate over one low-speed stretch.
	 */
	private int matchingActivityCount = 0;
	private int confidenceSum = 0;

	public TripAutoStopWithMotionMonitor(Context context, EngineController engine)
	{
		super(context, engine);
	}
	private ActivityDataManager.ActivityListener activityListener = new ActivityDataManager.ActivityListener()
	{
		@Override
		public void onActivityResult(ActivityRecognitionResult result)
		{
			DetectedActivity activity = result.getMostProbableActivity();
			int detectedMode = result.getMostProbableActivity().getType();
			int confidence = result.getMostProbableActivity().getConfidence();
			if (EngineUtils.isEngineReady()) {
				// Every result is recorded while the engine is ready, before any filtering.
				RecordingWriter.appendMotionData(result);
			}
			if(detectedMode !=  DetectedActivity.IN_VEHICLE)
            {
                // Results under 80 are ignored, and IN_VEHICLE results skip this block entirely;
                // neither case resets the counters.
                if(confidence >= 80)
                {
                CoreLogger.logDetail("TASM_MNTR", "activityUpdateListener : Detected Activity : " + EngineUtils.activityName(detectedMode) + " Confidence : " + activity.getConfidence());

                switch (detectedMode)
                {
                    case DetectedActivity.ON_FOOT:
                    case DetectedActivity.WALKING:
                    case DetectedActivity.RUNNING:
                        matchingActivityCount++;
                        confidenceSum += confidence;

                        // Each counted confidence is at least 80, so the integer average always
                        // passes 75 and the second matching result stops the trip. For example, 85
                        // then 90 gives 175 / 2 = 87.
                        if (matchingActivityCount >= 2L && ((confidenceSum / matchingActivityCount) >= 75L)) {
                            CoreLogger.logEntry(true, "TASM_MNTR", "", "Stopping trip, Type: " + detectedMode + ", : " + confidence);
                            TripAutoStopWithMotionMonitor.this.stop();
                            TripAutoStopWithMotionMonitor.this.engine.stopTrip(0, 14, 0);
                        }
                        break;
                    // Other confident non-vehicle activities are logged but neither add to nor
                    // reset the counters.
                    default:
                        CoreLogger.logTagged("TASM_MNTR", "activityUpdateListener", "default case");
                }
            }
            }
		}
	};

	private void stopActivityUpdates()
	{
		matchingActivityCount = 0;
		confidenceSum = 0;
		ActivityDataManager.getInstance(context).unregisterListener(activityListener, SensorListenerType.CALLBACK);
	}

	private void startActivityUpdates()
	{
		ActivityDataManager.getInstance(context).registerListener(activityListener, SensorListenerType.CALLBACK);
	}

	@Override
	public void start()
	{
		super.start();
		CoreLogger.logEntry(true, "TASM_MNTR", "start", "TripAutoStopWithMotionMonitor started : " + System.currentTimeMillis());
	}

	@Override
	public void onLocationUpdate(LocationPoint locationPoint)
	{
		if (locationPoint.getSpeed() <  2.75F)
		{
			if (motionActive)
			{
				return;
			}
			startActivityUpdates();
			motionActive = true;
		}
		// vehicle mode
		else
		{
			if (!motionActive)
			{
				return;
			}
			stopActivityUpdates();
			motionActive = false;
		}
	}

	@Override
	public void stop()
	{
		super.stop();
		CoreLogger.logEntry(true, "TASM_MNTR", "stop", "TripAutoStopWithMotionMonitor stopped ");
		motionActive = false;
		// Called even if updates were never started, which also clears the counters.
		stopActivityUpdates();
	}
}
