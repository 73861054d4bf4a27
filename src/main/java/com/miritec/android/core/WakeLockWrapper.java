/*
 * Wraps a partial wake lock so callers acquire and release it through synchronized methods that
 * skip redundant calls. When the falxBatteryMonitorAndroid feature is enabled for any circle,
 * creation, acquires and releases are also reported to FalxManager under the tag prefixed with
 * "WakeLocks".
 */
package com.miritec.android.core;

import android.content.Context;
import android.os.PowerManager;

import com.miritec.android.core.models.gson.Features;
import com.miritec.falx.FalxManager;

public class WakeLockWrapper {
    private PowerManager.WakeLock wakeLock;
    private boolean enabled;
    private String tag;
    private FalxManager falx;

    public WakeLockWrapper(Context context, String tag, boolean refCounted) {
        init(context, tag);
        // Applied after init, because the lock exists only once init has created it.
        wakeLock.setReferenceCounted(refCounted);
    }

    public WakeLockWrapper(Context context, String tag) {
        init(context, tag);
    }

    private void init(Context context, String tag) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        enabled = Features.isEnabledForAnyCircle(context, "falxBatteryMonitorAndroid");
        if (enabled) {
            falx = FalxManager.getInstance(context);
            this.tag = "WakeLocks" + tag;
            falx.trackEvent(this.tag, "wakelock-on");
        }
    }

    public synchronized void acquireTimed(long time) {
        // Acquiring is skipped while the lock is held, so repeated calls do not stack even on a
        // reference-counted lock, and one release frees it.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire(time);
            if (enabled) {
                falx.trackTimedAcquire(tag, time);
            }
        }
    }

    public synchronized void acquire() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            if (enabled) {
                falx.trackAcquire(tag);
            }
        }
    }

    public synchronized void release() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
            if (enabled) {
                falx.trackRelease(tag);
            }
        }
    }

    public synchronized boolean isHeld() {
        return wakeLock.isHeld();
    }

    public synchronized void setReferenceCounted(boolean refCounted) {
        wakeLock.setReferenceCounted(refCounted);
    }
}
