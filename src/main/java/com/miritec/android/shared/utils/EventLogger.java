package com.miritec.android.shared.utils;

/**
 * Where a component sends its analytics events; extras are key/value pairs.
 */
public abstract class EventLogger {
    public abstract void logEvent(String name, Object... extras);
}
