/*
 * Passes each event name and its extras on to Metrics.logEvent unchanged.
 */
package com.miritec.android.shared.utils;

public class MetricsLogger extends EventLogger {
    @Override
    public void logEvent(String name, Object... extras) {
        Metrics.logEvent(name, extras);
    }
}
