/*
 * Handles activity-detection broadcasts. A cancel action stops ActivityDetector; otherwise any
 * recognition result carried by the intent is extracted and passed to ActivityDetectionService.
 * Each action is logged to both Logger and AppLog first.
 */
package com.miritec.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.Logger;

public class ActivityDetectorAlarmReceiver extends BroadcastReceiver {

	private final String tag = "ActivityDetectorAlarmReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with no action are dropped, even if they carry a recognition result.
		if (intent == null || intent.getAction() == null) return;
		String message = "Received action = " + intent.getAction();
		Logger.d(tag, message);
		AppLog.write(tag, message);
		
		// Cancel is checked first, so a cancel intent that also carries a result only stops
		// detection.
		if (intent.getAction().endsWith(".CustomIntent.ACTION_CANCEL_ACTIVITY_DETECTION")) {
			Logger.d(tag, "ActivityDetectorAlarmReceiver: Cancelling activity detection events");
			ActivityDetector.getInstance(context).stop();
		} else if (ActivityRecognitionResult.hasResult(intent)) {
	        Logger.d(tag, "ActivityDetectorAlarmReceiver: Receiving activity detection events");
			ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
	        ActivityDetectionService.onActivityResult(context, result);
	    }
	}

}
