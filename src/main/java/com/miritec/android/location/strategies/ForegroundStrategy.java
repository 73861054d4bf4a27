/*
 * Defines a periodic foreground strategy with no wake lock and a 30 s window. The window ends
 * early on the first successful send. It uses a 50 m distance filter and a 2 km maximum distance,
 * and never uses the job scheduler.
 */
package com.miritec.android.location.strategies;

import android.content.Context;

public class ForegroundStrategy extends BaseStrategy {

    public ForegroundStrategy(Context context) {
        super(context, "ForegroundStrategy", true);
    }

    @Override
    public Priority getPriority() {
        return Priority.FOREGROUND;
    }

    @Override
    public long getInterval() {
        return 30 * 1000; // 30s
    }

    @Override
    public float getDistanceFilter() {
        return 50;
    }

    @Override
    public float getMaxDistance() {
        return 2000; // 2km
    }

    @Override
    public long getTimeout() {
        return 30 * 1000; // 30s
    }

    @Override
    public String getKey() {
        return "fore";
    }

    @Override
    public boolean shouldContinueRunning() {
        // Running stops after the first successful send or when the 30 s window ends, whichever
        // comes first.
        boolean continueRunning = super.shouldContinueRunning() && sentCount <= 0;

        String msg = "numSentLocations " + sentCount + " continueRunning " + continueRunning;
        return continueRunning;
    }

    @Override
    public boolean supportsJobScheduler() {
        return false;
    }

    @Override
    public String toString() {
        return "ForegroundStrategy";
    }

    @Override
    public boolean isPeriodic() {
        return true;
    }
}
