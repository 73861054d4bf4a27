/*
 * Base for components that run their work on a dedicated background-priority HandlerThread,
 * started in the constructor and exposed to subclasses through getLooper.
 */
package com.miritec.android.location;

import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/** Base class for threaded operational elements, sets up a looper. */
public class LooperThread {
    protected Context context;
    private HandlerThread thread;
    private Looper looper;

    protected LooperThread(Context context, String name) {
        this.context = context;
        thread = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // HandlerThread.getLooper blocks until the thread has prepared its looper, so the field is
        // set before the constructor returns.
        looper = thread.getLooper();
    }

    protected Looper getLooper() {
        return looper;
    }

    public void quitThread() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // From API 18 quitSafely lets messages already due run before stopping; older versions
            // use quit, which drops pending messages.
            thread.quitSafely();
        } else {
            thread.quit();
        }
    }
}
