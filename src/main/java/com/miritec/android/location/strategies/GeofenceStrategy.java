/*
 * Builds a geofence strategy whose profile is chosen from the inner and enter flags given at
 * construction. The high-accuracy profile has a shorter window and timeout, a higher priority,
 * type id 1, a 250 m maximum distance and the "geo" key. The low-accuracy profile uses 30 s
 * values, 5000 m and the "move" key. It holds a wake lock for the window, stops after the first
 * successful send, and reports an outcome metric on stop.
 */
package com.miritec.android.location.strategies;

import android.content.Context;

import com.miritec.android.location.network.SendResult;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;

public class GeofenceStrategy extends BaseStrategy {

	private boolean    highAccuracy;
	private boolean    inner;
	private boolean    enter;
	
	public GeofenceStrategy(Context context, boolean inner, boolean enter) {
		super(context, "GeofenceStrategy");
		this.inner = inner;
		this.enter = enter;
		// High accuracy is chosen when both flags are equal. Inner plus enter gives high, and
		// outer plus exit gives high. Inner plus exit, or outer plus enter, gives low.
		this.highAccuracy = (this.inner && this.enter) || (!this.inner && !this.enter);
	}
	
	@Override
	public Priority getPriority() {
		return (highAccuracy ? Priority.GEOFENCE_HIGH : Priority.GEOFENCE_LOW);
	}
	
	@Override
	public Integer getTypeId() {
		return (highAccuracy ? 1 : 0);
	}

	@Override
	public long getInterval() {
		return highAccuracy ? 15 * 1000 : 30 * 1000; // 15s or 30s
	}

	@Override
	public long getTimeout() {
		return highAccuracy ? 10 * 1000 : 30 * 1000; // 10s or 30s
	}

	@Override
	public boolean isPassive() {
		// Only outer plus exit is passive, and that case is also high accuracy.
		return (!inner && !enter);
	}
	
	@Override
	public float getMinDistanceForSpeed(float speed) {
		// Passive strategies moving at speed 100 or above use 25 m. Every other case uses the 50 m
		// filter.
		return isPassive() && speed >= 100f ? 25 : getDistanceFilter();
	}

	@Override
	public float getDistanceFilter() {
		return 50;
	}
	
	@Override
	public float getMaxDistance() {
		return highAccuracy ? 250 : 5000;
	}

	@Override
	public String getKey() {
		return highAccuracy ? "geo" : "move";
	}

	@Override
	public boolean shouldContinueRunning() {
		return super.shouldContinueRunning() && sentCount <= 0;
	}

	@Override
	public void onResult(SendResult result) {
		// The base method runs first so the counters are up to date. A metric event is recorded
		// for each successful result.
		super.onResult(result);
		if (result.isSuccess()) {
			// track metrics success event
			MetricsApi.trackAnswersEvent(context, "lgeofence_responded", new String[0]);
		}
	}

	@Override
	public void stop() {
		super.stop();
		// Outcomes are checked in order: transmit failure, then all-filtered, then no samples. No
		// event is recorded when something was sent.
		if (sentCount <= 0) {
			if (txFailCount > 0) {
				MetricsApi.trackAnswersEvent(context, "lgeofence_tx_fail", new String[0]);
			} else if (isFiltered()) {
				MetricsApi.trackAnswersEvent(context, "lgeofence_all_filtered", new String[0]);
			} else {
				MetricsApi.trackAnswersEvent(context, "lgeofence_no_samples", new String[0]);
			}
		}
		FileLoggerApi.logMessage(context, "GeofenceStrategy", "Stopped.");
	}
	
	@Override
	public String toString() {
		return "GeofenceStrategy" + (inner ? " inner" : " outer") + (enter ? " enter" : " exit");
	}

	@Override
	public boolean isPeriodic() {
		return true;
	}
}
