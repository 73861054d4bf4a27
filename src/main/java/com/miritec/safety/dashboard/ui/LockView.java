package com.miritec.safety.dashboard.ui;

/**
 * Shows a cell as locked or unlocked through this single call.
 */
public interface LockView {
    void setLock(boolean shouldLock);
}
