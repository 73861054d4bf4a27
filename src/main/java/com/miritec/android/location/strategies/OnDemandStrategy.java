/*
 * Defines an on-demand strategy that sends immediately and bypasses the throttle. It holds a wake
 * lock for a one-minute window. It does not override shouldContinueRunning, so it runs for the
 * whole window. The first successful send records a latency metric. stop() reports a failure
 * reason only when nothing was sent.
 */
package com.miritec.android.location.strategies;

import android.content.Context;

import com.miritec.android.location.network.SendResult;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.Clock;

public class OnDemandStrategy extends BaseStrategy {

	public OnDemandStrategy(Context context) {
		super(context, "OnDemandStrategy");
	}

	@Override
	public Priority getPriority() {
		return Priority.ON_DEMAND;
	}

	@Override
	public long getInterval() {
		return 60 * 1000; // 1 min
	}

	@Override
	public long getMinSendInterval() {
		return 2000;
	}

	@Override
	public boolean isImmediate() {
		return true;
	}

	@Override
	public float getDistanceFilter() {
		return 250;
	}

	@Override
	public float getMaxDistance() {
		return 2000;
	}

	@Override
	public boolean isBypassingThrottle() {
		return true;
	}

	@Override
	public long getTimeout() {
		return 30 * 1000; // 30s
	}

	@Override
	public boolean shouldSend() {
		// This ignores the base throttle, so the 2000 ms send interval never gates a send here.
		return true; // always sends
	}

	@Override
	public String getKey() {
		return "push";
	}

	@Override
	public void onResult(SendResult result) {
		// This runs before the base method increments sentCount, so only the first success is
		// measured. For example, a success 4560 ms after start gives 45, then 4.5 s.
		if (result.isSuccess() && sentCount <= 0) {
			long timeMillis = Clock.currentTimeMillis() - startTime;
			float latency = (timeMillis / 100) / 10f;
			MetricsApi.trackEvent(context, "ondemand_responded", "latency", Float.valueOf(latency));
			MetricsApi.trackAnswersEvent(context, "ondemand_responded",
					new String[]{"latency", Float.toString(latency)});
		}
		super.onResult(result);
	}

	@Override
	public void stop() {
		super.stop();
		// Outcomes are checked in order: transmit failure, then all-filtered, then no samples.
		if (sentCount <= 0) {
			if (txFailCount > 0) {
				MetricsApi.trackAnswersEvent(context, "ondemand_tx_fail", new String[0]);
			} else if (isFiltered()) {
				MetricsApi.trackAnswersEvent(context, "ondemand_all_filtered", new String[0]);
			} else {
				MetricsApi.trackAnswersEvent(context, "ondemand_no-samples", new String[0]);
			}
		}
		FileLoggerApi.logMessage(context, "OnDemandStrategy", "Stopped.");
	}

	@Override
	public String toString() {
		return "OnDemandStrategy";
	}

	@Override
	public boolean isPeriodic() {
		return false;
	}
}
