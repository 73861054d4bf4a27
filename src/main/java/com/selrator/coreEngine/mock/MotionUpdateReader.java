/*
 * Keeps the state of a motion-update reader and lets callers stop it: stop logs, interrupts the
 * reader thread if one is set, raises the stop flag and drops the listener.
 */
package com.selrator.coreEngine.mock;

import android.content.Context;

import com.selrator.coreEngine.sensors.ActivityDataManager;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

/**
 * Reads the motion updates
 */
public class MotionUpdateReader {

    private Context context;

    private volatile boolean stopRequested;

    private ActivityDataManager.ActivityListener listener;

    private Thread readerThread;

    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void stop() {
        EngineUtils.logUserFriendly("Stopped reading the motion updates... \n", context);
        CoreLogger.logEntry(true, "SIM_M_PVR", "Stopped reading the motion updates", "");
        if (readerThread != null) {
            readerThread.interrupt();
        }
        // Volatile, so any thread polling the flag sees it once set.
        stopRequested = true;
        listener = null;
    }
}
