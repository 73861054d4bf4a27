package com.miritec.safety.dashboard.ui;

/**
 * Implemented by a dashboard cell that shows whether crash detection is on.
 */
public interface CrashDetectionView {
    void setCrashDetectionEnabled(boolean is_enabled);
}
