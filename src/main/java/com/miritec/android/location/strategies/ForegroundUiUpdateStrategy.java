/*
 * Defines a foreground UI update strategy with a 10-minute window, a 150 m distance filter and no
 * wake lock. shouldSend always returns false, so the base throttle and markSent never gate
 * anything here. The constructor flag only controls the wake lock, while isPeriodic() returns
 * false on its own.
 */
package com.miritec.android.location.strategies;

import android.content.Context;

public class ForegroundUiUpdateStrategy extends BaseStrategy {

    public ForegroundUiUpdateStrategy(Context context) {
        super(context, "ForegroundUiUpdateStrategy", true);
    }

    @Override
    public Priority getPriority() {
        return Priority.FOREGROUND_UI_UPDATE;
    }

    @Override
    public long getInterval() {
        return 10 * 60 * 1000; // 10 min
    }

    @Override
    public float getDistanceFilter() {
        return 150;
    }

    @Override
    public long getTimeout() {
        return 30 * 1000; // 30s
    }

    @Override
    public boolean shouldSend() {
        // This returns false whatever lastSentTime holds.
        return false; // do not send when this state is in effect
    }

    @Override
    public String getKey() {
        // This shares the "fore" key with ForegroundStrategy.
        return "fore";
    }

    @Override
    public boolean supportsJobScheduler() {
        return false;
    }

    @Override
    public String toString() {
        return "ForegroundUiUpdateStrategy";
    }

    @Override
    public boolean isPeriodic() {
        return false;
    }
}
