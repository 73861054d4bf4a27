package com.miritec.falx.data;

/**
 * Falx's run-time state: which monitors are active, which event each tag counts toward, and the
 * start times of the sessions that are open.
 */
public interface Repository {

    void registerEvent(String tag, String eventName);

    /**
     * The event registered for the tag, or the tag itself when none was registered.
     */
    String getEventName(String tag);

    /**
     * Opens a session for the tag. Returns false when one is already open, which is left as it is.
     */
    boolean startSession(String tag, long now);

    /**
     * Closes the tag's session and returns its length in milliseconds, or -1 when none was open.
     */
    long endSession(String tag, long now);

    void activateMonitor(int monitor);

    boolean isMonitorActive(int monitor);
}
