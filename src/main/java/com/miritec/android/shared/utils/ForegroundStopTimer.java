/*
 * Takes a service out of the foreground after a short delay and holds a timed wake lock so the
 * device stays awake until the delayed call runs. The constructor starts a dedicated handler
 * thread, and stopForegroundAfter posts the work onto it. release tears down the thread, the lock
 * and the references, after which scheduling calls do nothing.
 */
package com.miritec.android.shared.utils;

import android.app.Service;
import android.os.Handler;
import android.os.HandlerThread;

import com.miritec.android.core.WakeLockWrapper;

public class ForegroundStopTimer {
    private String tag;
    private Handler handler;
    private Service service;
    private WakeLockWrapper wakeLock;
    private HandlerThread handlerThread;

    public ForegroundStopTimer(Service service, String tag) {
        this.service = service;
        this.tag = tag;

        //init wakelock
        this.wakeLock = new WakeLockWrapper(this.service, tag + "_StopForegroundTimer_WakeLock", true);

        //init thread & handler
        this.handlerThread = new HandlerThread(tag + "_StopForegroundTimer_HandlerThread");
        this.handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Can be called more than once, because each field is nulled after it is handled. Clearing the
     * handler's queue discards any stop that has not run yet.
     */
    public void release() {
        if (this.service != null) { this.service = null; }
        if (this.tag != null) { this.tag = null; }
        if (this.wakeLock != null) {
            if (this.wakeLock.isHeld()) { this.wakeLock.release(); }
            this.wakeLock = null;
        }
        if (this.handlerThread != null) {
            this.handlerThread.quitSafely();
            this.handlerThread = null;
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    public void stopForegroundSoon() {
        stopForegroundAfter(1000L);
    }

    public void stopForegroundAfter(long delay_ms) {
        // The fields are copied to locals so the anonymous Runnable can capture them, and so a
        // release that nulls the fields afterwards does not change the values this call uses.
        WakeLockWrapper wl = this.wakeLock;
        Handler hnd = this.handler;
        Service srv = this.service;
        String tag = this.tag;

        //validate
        if (wl == null || hnd == null || srv == null || tag == null) { return; }

        //calculate times
        long delay_ms_truncated = Math.min(delay_ms, 10000);
        // The delay is capped at 10 s and the lock is held 25% longer than that, so it outlasts
        // the delay: 1000 ms gives 1250 ms, and 30000 ms is cut to 10000 with a 12500 ms lock.
        long wakelock_duration_ms = (long)((double)delay_ms_truncated * 1.25);

        //take a wakelock for the delay period
        wl.acquireTimed(wakelock_duration_ms);

        //schedule the service to stop foreground
        hnd.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The lock is released in finally, so it is freed even if logging or
                // stopForeground throws.
                try {
                    FileLoggerApi.logMessage(srv, tag, "Removing foreground notification");
                    srv.stopForeground(true);
                } finally {
                    wl.release();
                }
            }
        }, delay_ms_truncated);
    }
}
