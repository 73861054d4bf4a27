/*
 * A Handler that keeps a WakeLockWrapper acquired across a posted task. postWithCallbacks acquires
 * the lock, posts the task, then posts a releasing runnable behind it on the same queue, so the
 * release runs after the task.
 */
package com.miritec.android.shared.utils;

import android.os.Handler;
import android.os.Looper;

import com.miritec.android.core.WakeLockWrapper;

public class CallbackHandler extends Handler {
    private WakeLockWrapper callback;

    public CallbackHandler(Looper looper, WakeLockWrapper callback) {
        super(looper);
        this.callback = callback;
    }

    public boolean postWithCallbacks(final Runnable r) {
        callback.acquire();
        boolean posted = post(r);
        boolean completionNotifierPosted = false;
        if(posted) {
            completionNotifierPosted = post(new Runnable() {
                @Override
                public void run() {
                    callback.release();
                }
            });
        }
        // Keeps acquire and release paired when posting fails. If only the release runnable fails
        // to post, the lock is released before the task runs.
        if(!posted || !completionNotifierPosted) {
            callback.release();
        }
        return posted;
    }
}
