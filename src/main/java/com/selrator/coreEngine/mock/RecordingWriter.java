/*
 * Appends recorded sensor data as CSV rows through AsyncFileWriter: location points, activity
 * recognition confidences and activity transition events, each to its own file from DataPaths.
 * Each method skips null input, a missing context or a null path. It writes a header first when
 * the file does not yet exist and logs any exception instead of throwing. The location file's
 * header and timestamp format match what MockLocationProvider checks and parses, so a recorded
 * file can be replayed.
 */
package com.selrator.coreEngine.mock;

import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.storage.DataPaths;
import com.selrator.coreEngine.support.AsyncFileWriter;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ExecutorRegistry;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.DetectedActivity;

import java.io.File;

public class RecordingWriter {

	public static void appendLocationData(LocationPoint location) {
		if (location != null) {
			try {
				//Do not store the data if there is no context
				if (DrivingEngineManager.getContext() == null)
					return;

				// Rows use the wrapped Location's own time, not LocationPoint.getTime, so a time
				// changed with setTime is not recorded.
				String path = DataPaths.getLocationFile();
				if (path != null) {
					File locFile = new File(path);
					if (!locFile.exists()) {
						StringBuilder header = new StringBuilder();
						header.append("timestamp,altitude,course,horizontalAccuracy,latitude,longitude,rawSpeed");
						header.append("\n");
						// The location header is queued with the append flag true, while the
						// motion and transition headers pass false.
						AsyncFileWriter.getWriter(path, ExecutorRegistry.getMockExecutor()).writeAsync(header.toString(), true);
					}

					StringBuilder csv = new StringBuilder();
					// Columns are written in the header's order so the replay parser finds each
					// value under its name. The seventh column is the Location's speed, matching
					// rawSpeed.
					csv.append(EngineUtils.formatTime(location.getLocation().getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")).append(",");
					csv.append(location.getLocation().getAltitude()).append(",");
					csv.append(location.getLocation().getBearing()).append(",");
					csv.append(location.getLocation().getAccuracy()).append(",");
					csv.append(location.getLocation().getLatitude()).append(",");
					csv.append(location.getLocation().getLongitude()).append(",");
					csv.append(location.getLocation().getSpeed()).append("\n");
					AsyncFileWriter.getWriter(path, ExecutorRegistry.getMockExecutor()).writeAsync(csv.toString(), true);
				}
			} catch (Exception e) {
				CoreLogger.logEntry(true, "MD_H", "appendLocationData", "Exception" + e.getLocalizedMessage());
			}
		}
	}

	public static void appendMotionData(ActivityRecognitionResult motionInfo) {
		if (motionInfo != null) {
			try {
				//Do not store the data if there is no context
				if (DrivingEngineManager.getContext() == null)
					return;

				// Same flow as the location file, with DetectedActivity confidences instead of
				// coordinates.
				String path = DataPaths.getMotionFile();
				if (path != null) {
					File locFile = new File(path);
					if (!locFile.exists()) {
						StringBuilder header = new StringBuilder();
						header.append("timestamp,IN_VEHICLE,ON_BICYCLE,ON_FOOT,STILL,UNKNOWN,TILTING,WALKING,RUNNING");
						header.append("\n");
						AsyncFileWriter.getWriter(path, ExecutorRegistry.getMockExecutor()).writeAsync(header.toString(), false);
					}

					StringBuilder csv = new StringBuilder();
					csv.append(EngineUtils.formatTime(motionInfo.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")).append(",");
					// One confidence value per activity type, in the same order as the eight
					// header columns after timestamp.
					csv.append(motionInfo.getActivityConfidence(DetectedActivity.IN_VEHICLE)).append(",");
					csv.append(motionInfo.getActivityConfidence(DetectedActivity.ON_BICYCLE)).append(",");
					csv.append(motionInfo.getActivityConfidence(DetectedActivity.ON_FOOT)).append(",");
					csv.append(motionInfo.getActivityConfidence(DetectedActivity.STILL)).append(",");
					csv.append(motionInfo.getActivityConfidence(DetectedActivity.UNKNOWN)).append(",");
					csv.append(motionInfo.getActivityConfidence(DetectedActivity.TILTING)).append(",");
					csv.append(motionInfo.getActivityConfidence(DetectedActivity.WALKING)).append(",");
					csv.append(motionInfo.getActivityConfidence(DetectedActivity.RUNNING)).append("\n");
					AsyncFileWriter.getWriter(path, ExecutorRegistry.getMockExecutor()).writeAsync(csv.toString(), true);
				}
			} catch (Exception e) {
				CoreLogger.logEntry(true, "MD_H", "appendMotionData", "Exception" + e.getLocalizedMessage());
			}
		}
	}

	public static void appendTransitionData(ActivityTransitionEvent transitionEvent){
		if(transitionEvent != null){
			try {
				//Do not store the data if there is no context
				if(DrivingEngineManager.getContext() == null)
					return;

				String path = DataPaths.getTransitionFile();

				if (path != null) {
					File locFile = new File(path);
					if (!locFile.exists()) {
						StringBuilder header = new StringBuilder();
						header.append("timestamp,ActivityType,TransitionType,ElapsedRealTimeNanos");
						header.append("\n");
						// Transition rows go through a different executor from location and motion
						// rows.
						AsyncFileWriter.getWriter(path, ExecutorRegistry.getTransitionLoggerExecutor()).writeAsync(header.toString(), false);
					}

					StringBuilder csv = new StringBuilder();
					// The timestamp is the wall-clock time when the row is written, not the
					// event's own time. Everything after it is the event's toString output,
					// appended as one piece.
					csv.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")).append(",");
					csv.append(transitionEvent.toString()).append("\n");
					AsyncFileWriter.getWriter(path, ExecutorRegistry.getTransitionLoggerExecutor()).writeAsync(csv.toString(), true);
				}
			} catch (Exception e) {
				CoreLogger.logEntry(true, "MD_H", "appendTransitionData", "Exception" + e.getLocalizedMessage());
			}
		}
	}

}
