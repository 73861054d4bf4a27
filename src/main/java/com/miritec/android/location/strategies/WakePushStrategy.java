/*
 * Runs a location strategy in response to a wake request: it samples every 10 seconds with a
 * 30-second timeout, and it stops once an accurate fix has been sent or more than one location has
 * gone out. onResult records the finish flag and the time of each successful send.
 * shouldContinueRunning combines the base strategy's decision with that flag. stop then reports a
 * latency metric and one outcome event, chosen from the send, failure and filter state inherited
 * from BaseStrategy.
 */
package com.miritec.android.location.strategies;

import android.content.Context;

import com.miritec.android.location.network.SendResult;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.Clock;

public class WakePushStrategy extends BaseStrategy {

	private long lastSampleTime;
	private boolean sentFinalLocation;
	
	public WakePushStrategy(Context context) {
        super(context, "WakePushStrategy");
    }
	
    @Override
    public Priority getPriority() {
        return Priority.WAKE;
    }

	@Override
	public long getInterval() {
		return 10000L;
	}

	@Override
	public long getTimeout() {
		return 30000L;
	}
	
	@Override
	public float getDistanceFilter() {
	    // The distance filter is 250 m until the first location is sent, then tightens to 50 m.
	    return (sentCount > 0) ? 50.0F : 250.0F;
	}

	@Override
	public float getMaxDistance() {
		return 2000.0F;
	}

	@Override
	public boolean isPeriodic() {
	    return true;
	}

    @Override
    public boolean isImmediate() {
        return true;
    }

    @Override
    public String getKey() {
        return "wake";
    }
    
	@Override
	public void onResult(SendResult result) {
		super.onResult(result);
		if (result.isSuccess()) {
		    // Finish once an accurate point was sent, or after more than one location
			if (result.getPayload().location.getAccuracy() <= 50.0F
			        || sentCount > 1) {
			    // Once set, this flag is never cleared, so shouldContinueRunning returns false
			    // from then on.
			    sentFinalLocation = true;
			}
			lastSampleTime = Clock.currentTimeMillis();
		}
	}

	@Override
	public boolean shouldContinueRunning() {
	    boolean continueRunning = super.shouldContinueRunning() && !sentFinalLocation;
		String msg = "numSentLocations " + sentCount
			         + " sentFinalLocation " + sentFinalLocation
			         + " continueRunning " + continueRunning;
		return continueRunning;
	}

	@Override
	public void stop() {
		super.stop();
		// Latency ends at the last successful send if any location went out; otherwise it runs up
		// to the moment of stopping.
		long now = (sentCount > 0) ? lastSampleTime : Clock.currentTimeMillis();
		String result;
		
		// Exactly one outcome is reported, in this order of precedence: sent, then transmit
		// failure, then all samples filtered, then nothing received.
		if (sentCount > 0) {
			result = "wakeup-responded-v2";
		} else if (txFailCount > 0) {
			result = "wakeup-response-tx-failed-v2";
		} else if (isFiltered()) {
			result = "wakeup-all-samples-filtered-out-v2";
		} else {
			result = "wakeup-no-sample-received-v2";
		}
		
		// Long division by 100 followed by float division by 10 gives seconds truncated to tenths,
		// e.g. 12,345 ms becomes 123, then 12.3.
		float wakeUpToSampleLatency = (now - startTime) / 100L;
        wakeUpToSampleLatency = wakeUpToSampleLatency / 10;
        MetricsApi.trackEvent(context, 
        		"wake_up_to_send_latency", "latency",
        		wakeUpToSampleLatency, "result", sentCount > 0 ? "success" : "error");
        
		MetricsApi.trackEvent(context, result);
		
		FileLoggerApi.logMessage(context, "WakePushStrategy", "Stopped.");
	}

	@Override
	public String toString() {
		return "WakePushStrategy";
	}
}
