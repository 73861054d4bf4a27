/*
 * Defines a periodic strategy for driving with a one-hour window and no wake lock. The spacing
 * between sends comes from a feature value, clamped in the constructor. When stopped, it reports
 * one metric event for the outcome. On success, that event includes the locations sent per minute.
 */
package com.miritec.android.location.strategies;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.Clock;

public class DriveStrategy extends BaseStrategy {

    long samplingInterval;

    public DriveStrategy(Context context) {
        super(context, "DriveStrategy", true);
        // feature value counts 15 s steps, capped at 7.5 min
        samplingInterval = Features.get(context, "driverLocationUpdateFrequency") * 15000L;
        // For example, a feature value of 4 gives 60000 ms. A value of 40 gives 600000 ms, which
        // is capped to 450000. A value of 0 or below falls back to 15000.
        if (samplingInterval > 450000L) {
            samplingInterval = 450000L;
        } else if (samplingInterval <= 0) {
            samplingInterval = 15000L;
        }
        FileLoggerApi.logMessage(context, "DriveStrategy", "samplingInterval = " + samplingInterval);
    }

    @Override
    public Priority getPriority() {
        return Priority.DRIVE;
    }

    @Override
    public long getInterval() {
        return 60 * 60 * 1000; // 1 hr
    }

    @Override
    public float getDistanceFilter() {
        return 150; // 150m
    }

    @Override
    public float getMaxDistance() {
        return 2000; // 2km
    }

    @Override
    public long getTimeout() {
        return 10 * 1000; // 10s
    }

    @Override
    public String getKey() {
        return "drive";
    }

    /**
     * The sampling interval replaces the base 3 s spacing. With the base one-second slack, a 60000
     * ms interval allows a send 59 s after the last one.
     */
    @Override
    public long getMinSendInterval() {
        return samplingInterval;
    }

    /**
     * The feature flag is read on every call, so a change takes effect at the next accuracy
     * request.
     */
    @Override
    public Accuracy getAccuracy() {
        // Passive sampling.
        if (Features.isEnabledForAnyCircle(context, "passiveSamplingDriveStrategy")) {
            return Accuracy.NO_POWER;
        }
        return Accuracy.HIGH;
    }

    @Override
    public boolean shouldContinueRunning() {
        String msg = "continueRunning = " + super.shouldContinueRunning();
        return super.shouldContinueRunning();
    }

    @Override
    public boolean shouldSend() {
        boolean shouldSend = super.shouldSend();
        FileLoggerApi.logMessage(context, "DriveStrategy", "send location ? " + shouldSend);
        return shouldSend;
    }

    @Override
    public void stop() {
        super.stop();
        // Outcomes are checked in order: any transmit failure wins over all-filtered, which wins
        // over no samples.
        if (sentCount <= 0) {
            if (txFailCount > 0) {
                MetricsApi.trackAnswersEvent(context, "drive_tx_fail-v2", new String[0]);
            } else if (isFiltered()) {
                MetricsApi.trackAnswersEvent(context, "drive_all_filtered-v2", new String[0]);
            } else {
                MetricsApi.trackAnswersEvent(context, "drive_no_samples-v2", new String[0]);
            }
        } else {
            // Minutes are truncated. For example, 10 sends over 150000 ms gives min = 2 and
            // reports "5". Runs under one minute report the raw count instead of dividing by zero.
            long timeMillis = Clock.currentTimeMillis() - startTime;
            long min = timeMillis / (1000 * 60);
            if (min > 0) {
                MetricsApi.trackAnswersEvent(context, "drive_responded-v2",
                        new String[]{"locations_per_min", Long.toString(sentCount / min)});
            } else {
                MetricsApi.trackAnswersEvent(context, "drive_responded-v2",
                        new String[]{"locations_per_min", Long.toString(sentCount)});
            }
        }
        FileLoggerApi.logMessage(context, "DriveStrategy", "Stopped.");
    }

    @Override
    public boolean supportsJobScheduler() {
        // This is false even on O and later, overriding the base version check.
        return false;
    }

    @Override
    public String toString() {
        return "DriveStrategy";
    }

    @Override
    public boolean isPeriodic() {
        return true;
    }
}
