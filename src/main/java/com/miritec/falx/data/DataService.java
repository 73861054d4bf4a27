package com.miritec.falx.data;

import android.os.SystemClock;

/**
 * The time source of Falx measurements: a monotonic clock for durations.
 */
public class DataService {

    /**
     * Milliseconds since boot, including deep sleep, so sessions spanning sleep count fully.
     */
    public long now() {
        return SystemClock.elapsedRealtime();
    }
}
