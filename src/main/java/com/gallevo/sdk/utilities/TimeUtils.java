package com.gallevo.sdk.utilities;

import android.os.SystemClock;

/**
 * Clock conversions.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * Converts a time on the elapsed-realtime clock (milliseconds since boot) to wall-clock
     * milliseconds since the epoch.
     */
    public static long elapsedRealtimeToTimestamp(long elapsedRealtimeMillis) {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime() + elapsedRealtimeMillis;
    }
}
