package com.miritec.android.utils;

/**
 * Context-free metric events of the older screens; handed on like Analytics events.
 */
public final class Metrics {

    private Metrics() {
    }

    public static void event(String name, Object... args) {
        Analytics.trackEvent(name, args);
    }
}
