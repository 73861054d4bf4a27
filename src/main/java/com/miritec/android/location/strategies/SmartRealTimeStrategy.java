/*
 * Defines a real-time strategy whose window length (sampleDelay) can be changed and is capped at
 * 10 minutes. It uses a LocationDao to look at stored locations. The first successful send decides
 * whether to keep going: a stationary device, or a moving device that is throttled by recent
 * stored history while on battery, sets stopRequested. After that, running also requires that the
 * device is not in power save mode and the battery is not low. On stop it releases the wake lock,
 * deletes stored rows tied to the window, and reports an outcome metric.
 */
package com.miritec.android.location.strategies;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.PowerManager;

import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.database.LocationDao;
import com.miritec.android.location.network.SendResult;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.Clock;

public class SmartRealTimeStrategy extends BaseStrategy {

	private LocationDao locationDatabase;
	private boolean     stopRequested;
	/**
	 * This is the window length returned by getInterval(). It defaults to 25 s.
	 */
	private long        sampleDelay;

	public SmartRealTimeStrategy(Context context, LocationDao locationDatabase) {
		super(context, "SmartRealTimeStrategy");
		this.locationDatabase = locationDatabase;
		this.sampleDelay = 25 * 1000;
	}

	public void setSampleDelay(long delay) {
		// The delay is clamped. A value of 0 or below becomes 25000, and anything above 600000
		// becomes 600000. Because base start() reads getInterval() once, a new delay only affects
		// the next start().
		if (delay <= 0) {
			delay = 25 * 1000;
		} else if (delay > 600 * 1000) {
			delay = 600 * 1000;
		}
		this.sampleDelay = delay;
	}

	public boolean extendWindow(long time) {
		// This needs start() to have run first. It returns false once the window already spans 10
		// minutes.
		if (endTime - startTime >= 600 * 1000) {
			return false;
		}
		// extend the end time
		if (time <= 0) {
			time = 25 * 1000;
		}
		long now = Clock.currentTimeMillis();
		long target = now + time;
		// For example, with startTime 0, now 100000 and time 30000, the target 130000 stays under
		// 600000, so endTime and sampleDelay become 130000. With now 590000, the target 620000 is
		// over the limit, so endTime is capped at 600000.
		if (target <= (startTime + 10 * 60 * 1000)) {
			endTime = now + time;

			sampleDelay = endTime - startTime;
		} else {
			endTime = startTime + 10 * 60 * 1000; // maximum of 10 mins
			sampleDelay = 10 * 60 * 1000; // maximum of 10 mins
		}
		// The wake lock is re-acquired for the time now remaining. alarm is never null here,
		// because the constructor uses the form that creates it.
		alarm.acquireTimed(endTime - now);
		return true;
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public Priority getPriority() {
		return Priority.SMART_REAL_TIME;
	}

	@Override
	public long getInterval() {
		return sampleDelay;
	}

	@Override
	public float getDistanceFilter() {
		return 250;
	}

	@Override
	public void onResult(SendResult result) {
		// Only the first successful result is evaluated, since the base method increments
		// sentCount afterward.
		if (result.isSuccess() && sentCount <= 0) {
			Location currentLocation = result.getPayload().location;
			// A device counts as moving if a drive is active, if its speed is at least 3.0
			// (Location speed is in metres per second), or if the history-based outlier check
			// passes.
			boolean isMoving = LocationUtils.isDriveActive(context) || currentLocation.getSpeed() >= 3.0f || isSpeedOutlier(currentLocation);
			boolean isThrottled = false;
			if (isMoving) {
				// Throttling is only checked while moving and not charging. The query starts three
				// hours before the window start.
				if (!AndroidUtils.isCharging(context)) {
					isThrottled = locationDatabase.hasLocations(startTime - 3 * 60 * 60 * 1000, 60, 60 * 60 * 1000);
				}
			} else {
				// TODO: not a great name for the event
				MetricsApi.trackAnswersEvent(context, "srt_ignored_stationary-v2", new String[0]);
			}
			// stop continuing if we are being throttled or stationary.
			stopRequested = (isMoving && !isThrottled) ? false : true;
			FileLoggerApi.logMessage(context, "SmartRealTimeStrategy", "isMoving? " + isMoving + " isThrottled? " + isThrottled + " stop? " + stopRequested);
			MetricsApi.trackAnswersEvent(context, "srt-responded-v2", new String[0]);
		}
		super.onResult(result);
	}

	@Override
	public boolean shouldContinueRunning() {
		// Running continues while time remains and no stop was requested. After the first send, it
		// also requires that power is not constrained.
		return super.shouldContinueRunning() && (sentCount <= 0 || !isPowerConstrained()) && !stopRequested;
	}


	@Override
	public void stop() {
		super.stop();
		// Stored rows tied to this window are cleaned up after the wake lock is released and
		// before the metrics are sent.
		locationDatabase.deleteBetween(startTime, endTime - startTime, endTime - 3 * 60 * 60 * 1000);
		FileLoggerApi.logMessage(context, "SmartRealTimeStrategy", "Stopped.");
		if (sentCount <= 0) {
			if (txFailCount > 0) {
				MetricsApi.trackAnswersEvent(context, "srt_tx_fail-v2", new String[0]);
			} else if (isFiltered()) {
				MetricsApi.trackAnswersEvent(context, "srt_all_filtered-v2", new String[0]);
			} else {
				MetricsApi.trackAnswersEvent(context, "srt_no_samples-v2", new String[0]);
			}
		}
	}

	private boolean isSpeedOutlier(Location currentLocation) {
		// compares against a stored location from 3 minutes earlier
		long when = currentLocation.getTime();
		// This looks up the stored location from three minutes before the current fix's own
		// timestamp, not the wall clock.
		Location previous = locationDatabase.getLocationAt(when - 3 * 60 * 1000);
		if (previous != null) {
			double meters = currentLocation.distanceTo(previous);
			double delta = LocationUtils.getLocationTimeDelta(currentLocation, previous);
			String msg = "Found a good location for speed comparison! " + delta;
			if (delta > 0) {
				// For example, 600 m with a delta of 180000 gives 600000 / 180000 = 3.33, which is
				// over 3, so it counts as moving. A missing previous location or a delta of 0 or
				// below returns false.
				if (((meters * 1000) / delta) > 3) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isPowerConstrained() {
		boolean powerSaver = false;
		// Power save mode can only be read on Lollipop and later. Before that, only the
		// low-battery check applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			powerSaver = pm.isPowerSaveMode();
		}
		return (powerSaver || AndroidUtils.isBatteryLow(context));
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
	public float getMaxDistance() {
		return 250;
	}

	@Override
	public boolean isBypassingThrottle() {
		// Together with isImmediate, this lets sends skip throttling while still being spaced by
		// the 2000 ms minimum in shouldSend.
		return true;
	}

	@Override
	public long getTimeout() {
		return 10 * 1000; // 10s
	}

	@Override
	public String getKey() {
		return "srt";
	}

	@Override
	public String toString() {
		return "SmartRealTimeStrategy";
	}

	@Override
	public boolean isPeriodic() {
		return false;
	}
}
