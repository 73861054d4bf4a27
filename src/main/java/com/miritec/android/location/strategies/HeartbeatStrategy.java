/*
 * Builds a passive heartbeat strategy with a wake lock and a 30 s window that ends at the first
 * successful send. Calling markPushInitiated switches the key from "int" to "heartbeat". It also
 * makes stop() report a latency metric and an outcome event.
 */
package com.miritec.android.location.strategies;

import android.content.Context;

import com.miritec.android.location.network.SendResult;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.Clock;

public class HeartbeatStrategy extends BaseStrategy {

	private boolean pushInitiated;
	private long    lastSuccessTime;

	public HeartbeatStrategy(Context context) {
		super(context, "HeartbeatStrategy");
	}

	/**
	 * Call this before getKey() or stop() for it to affect them. The flag is never cleared.
	 */
	public void markPushInitiated() {
		pushInitiated = true;
	}

	@Override
	public Priority getPriority() {
		return Priority.HEARTBEAT;
	}

	@Override
	public long getInterval() {
		return 30 * 1000; // 30s
	}

	@Override
	public long getTimeout() {
		return 120 * 1000; // 120s
	}

	@Override
	public boolean isPassive() {
		return true;
	}

	@Override
	public float getDistanceFilter() {
		// The battery state is checked on each call: 250 m when the battery is low, 50 m
		// otherwise.
		return AndroidUtils.isBatteryLow(context) ? 250 : 50;
	}

	@Override
	public float getMinDistanceForSpeed(float speed) {
		// At speed 100 or above the threshold drops to 25 m.
		return speed >= 100f ? 25 : getDistanceFilter();
	}

	@Override
	public void onResult(SendResult result) {
		super.onResult(result);
		if (result.isSuccess()) {
			// This records the time of the latest success, which stop() uses as the end point for
			// latency.
			lastSuccessTime = Clock.currentTimeMillis();
		}
	}

	@Override
	public boolean shouldContinueRunning() {
		boolean continueRunning = super.shouldContinueRunning() && sentCount <= 0;
		String msg = "numSentLocations " + sentCount + " continueRunning " + continueRunning;
		return continueRunning;
	}

	@Override
	public String getKey() {
		return pushInitiated ? "heartbeat" : "int";
	}

	@Override
	public void stop() {
		super.stop();
		if (pushInitiated) { // this is a push initiated episode -> track for heartbeat reaction time
			String eventName;
			long timeStamp = 0;
			if (sentCount > 0) {
				timeStamp = lastSuccessTime;
				eventName = "heartbeat_responded-v2";
			} else {
				timeStamp = Clock.currentTimeMillis();
				// TODO: we need a more discrete error
				if (txFailCount > 0) {
					eventName = "heartbeat_tx-failed-v2";
				} else if (isFiltered()) {
					eventName = "heartbeat_all_filtered-v2";
				} else {
					eventName = "heartbeat_no_sample-v2";
				}
			}
			// This converts to seconds with one decimal place, truncated. For example, 12345 ms
			// becomes 123, then 12.3. On failure, the time of stop() is used as the end point
			// instead.
			float latency = ((timeStamp - startTime) / 100) / 10f;

			MetricsApi.trackEvent(context, "wake_up_to_send_latency",
					"latency", latency,
					"result", sentCount > 0 ? "success" : "error");
			MetricsApi.trackAnswersEvent(context, eventName, new String[0]);
		}
		FileLoggerApi.logMessage(context, "HeartbeatStrategy", "Stopped.");
	}

	@Override
	public String toString() {
		return "HeartbeatStrategy isPushInitiated " + pushInitiated;
	}

	@Override
	public boolean isPeriodic() {
		return true;
	}
}
