/*
 * Defines a movement strategy with a wake lock and a 30 s window at balanced accuracy. It uses a
 * 50 m distance filter and a minimum speed of 50. The window ends at the first successful send.
 * stop() reports either a responded event or the reason nothing was sent.
 */
package com.miritec.android.location.strategies;

import android.content.Context;

import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;

public class MovementStrategy extends BaseStrategy {

	public MovementStrategy(Context context) {
		super(context, "MovementStrategy");
	}

	@Override
	public Priority getPriority() {
		return Priority.MOVEMENT;
	}

	@Override
	public Accuracy getAccuracy() {
		return Accuracy.BALANCED;
	}

	@Override
	public long getInterval() {
		return 30 * 1000; // 30s
	}

	@Override
	public float getDistanceFilter() {
		return 50; // 50m
	}

	@Override
	public String getKey() {
		return "move";
	}

	@Override
	public long getTimeout() {
		return 30 * 1000; // 30s
	}

	@Override
	public float getMinSpeed() {
		// This raises the base minimum speed from 0 to 50. Callers decide how it is applied.
		return 50;
	}
	
	@Override
	public boolean shouldContinueRunning() {
		return super.shouldContinueRunning() && sentCount <= 0;
	}

	@Override
	public void stop() {
		super.stop();
		// Outcomes are checked in order: transmit failure, then all-filtered, then no samples. A
		// responded event is recorded otherwise.
		if (sentCount <= 0) {
			if (txFailCount > 0) {
				MetricsApi.trackAnswersEvent(context, "movement_tx_fail-v2", new String[0]);
			} else if (isFiltered()) {
				MetricsApi.trackAnswersEvent(context, "movement_all_filtered-v2", new String[0]);
			} else {
				MetricsApi.trackAnswersEvent(context, "movement_no_samples-v2", new String[0]);
			}
		} else {
			MetricsApi.trackAnswersEvent(context, "movement_responded-v2", new String[0]);
		}
		FileLoggerApi.logMessage(context, "MovementStrategy", "Stopped.");
	}

	@Override
	public String toString() {
		return "MovementStrategy";
	}

	@Override
	public boolean isPeriodic() {
		return true;
	}
}
