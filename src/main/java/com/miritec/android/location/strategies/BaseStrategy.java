/*
 * Provides the shared state and defaults for location sampling strategies. That state is a time
 * window (startTime to endTime), a send throttle based on lastSentTime, counts of successful and
 * failed sends, and an optional wake lock held for the window. Subclasses override the getters to
 * set the window length, distance filters, accuracy and priority. A caller starts the strategy and
 * reports send outcomes through onResult and markSent. It polls shouldSend and
 * shouldContinueRunning while the strategy runs, then calls stop. The nested Priority enum lists
 * its levels from lowest to highest.
 */
package com.miritec.android.location.strategies;

import android.content.Context;
import android.os.Build;

import com.miritec.android.core.WakeLockWrapper;
import com.miritec.android.location.network.SendResult;
import com.miritec.utils360.Clock;

public abstract class BaseStrategy implements ISamplingStrategy, PeriodicStrategy {

    private static final String TAG = "BaseStrategy";

    /**
     * This is 12 for the Priority enum below, so it tracks any change to that enum.
     */
    public static final int PRIORITY_COUNT = Priority.values().length;

    protected long startTime;
    protected long endTime;
    protected long lastSentTime;
    protected WakeLockWrapper alarm;
    protected Context context;
    protected int sentCount;
    protected int txFailCount;
    private boolean filtered;

    /**
     * This form always creates the wake lock, so start() and stop() will acquire and release it.
     */
    public BaseStrategy(Context context, String logKey) {
        this.context = context;
        initAlarm(logKey);
    }

    private void initAlarm(String key) {
        alarm = new WakeLockWrapper(context, key);
        // Reference counting is turned off before start() makes its first timed acquire.
        alarm.setReferenceCounted(false);
    }

    // no wake lock is created when isPeriodic is set
    public BaseStrategy(Context context, String logKey, boolean isPeriodic) {
        // When isPeriodic is set, alarm stays null, and start() and stop() skip it through their
        // null checks.
        this.context = context;
        if (!isPeriodic) {
            initAlarm(logKey);
        }
    }

    public abstract Priority getPriority();

    /**
     * This is the default window length of 60 s. start() reads it once to set both endTime and the
     * wake lock duration.
     */
    public long getInterval() {
        return 60 * 1000;
    }

    public long getMinSendInterval() {
        return 3 * 1000;
    }

    public boolean isImmediate() {
        return false;
    }

    public float getDistanceFilter() {
        return 250;
    }

    public float getMaxDistance() {
        return 5000;
    }

    public boolean isBypassingThrottle() {
        return false;
    }

    public Integer getTypeId() {
        return 0;
    }

    public long getTimeout() {
        return 2 * 60 * 1000; // 2 min
    }

    public abstract String getKey();


    /**
     * The result goes negative once the window has passed.
     */
    public long getTimeRemaining() {
        return endTime - Clock.currentTimeMillis();
    }

    public Accuracy getAccuracy() {
        return Accuracy.HIGH;
    }

    /**
     * @return true if this is a strategy that uses native location manager
     */
    public boolean usesNativeLocationManager() {
        return false;
    }

    /**
     * A failure resets lastSentTime to 0. The next shouldSend check then compares against 0 +
     * interval - 1000, so it passes at once and a retry is not throttled.
     */
    public void onResult(SendResult result) {
        if (result.isSuccess()) {
            sentCount++;
        } else {
            txFailCount++;
            lastSentTime = 0;
        }
    }

    /**
     * The window is fixed here. With the 60000 ms default and a start at 1,000,000, endTime is
     * 1,060,000. Changes to getInterval() after this call take effect only on the next start().
     */
    public void start() {
        startTime = Clock.currentTimeMillis();
        long interval = getInterval();
        endTime = startTime + interval;
        if (alarm != null) {
            alarm.acquireTimed(interval);
        }
    }

    public void stop() {
        if (alarm != null) {
            alarm.release();
        }
    }

    public boolean shouldSend() {
        // There is one second of slack. With the default 3000 ms interval and lastSentTime 10,000,
        // sending is allowed from 12,000. It is always allowed before the first markSent, while
        // lastSentTime is still 0.
        boolean ok = Clock.currentTimeMillis() >= lastSentTime + getMinSendInterval() - 1000;
        String msg = "send location " + ok;
        return ok;
    }

    public float getMinSpeed() {
        return 0f;
    }

    /**
     * By default the speed is ignored and the plain distance filter applies.
     */
    public float getMinDistanceForSpeed(float speed) {
        return getDistanceFilter();
    }

    public boolean shouldContinueRunning() {
        // The window is live only while endTime is strictly in the future. isExpired needs endTime
        // strictly in the past, so at exactly endTime both return false.
        return endTime > Clock.currentTimeMillis();
    }

    public boolean supportsJobScheduler() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public boolean isPassive() {
        return false;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public boolean isExpired() {
        return endTime < Clock.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSentCount() {
        return sentCount;
    }

    /**
     * This is true only when the window has ended without a single successful send.
     */
    public boolean isTimedOut() {
        return isExpired() && getSentCount() == 0;
    }

    public void markSent() {
        // This sets the reference point for the shouldSend throttle. A failed result in onResult
        // clears it again.
        lastSentTime = Clock.currentTimeMillis();
    }


    /**
     * Declaration order gives the ranking, so a later constant has a higher ordinal.
     */
    public enum Priority {
        MIN,
        FOREGROUND_UI_UPDATE,
        HEARTBEAT,
        MOVEMENT,
        DRIVE,
        GEOFENCE_LOW,
        FOREGROUND,
        WAKE,
        SMART_REAL_TIME,
        ON_DEMAND,
        GEOFENCE_HIGH,
        MAX
    }
}
