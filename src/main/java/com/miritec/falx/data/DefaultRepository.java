/*
 * Keeps Falx state in memory, one lock per instance, for event names, open sessions and active
 * monitors; nothing outlives the process.
 */
package com.miritec.falx.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * In-memory Repository; the state lasts as long as the process.
 */
public class DefaultRepository implements Repository {

    /**
     * Tag to event name; registering a tag again replaces its earlier name.
     */
    private final Map<String, String> eventNames = new HashMap<>();
    private final Map<String, Long> sessionStarts = new HashMap<>();
    private final Set<Integer> activeMonitors = new HashSet<>();

    @Override
    public synchronized void registerEvent(String tag, String eventName) {
        eventNames.put(tag, eventName);
    }

    @Override
    public synchronized String getEventName(String tag) {
        String eventName = eventNames.get(tag);
        // A tag with no stored name, or a null one, maps to itself.
        return eventName != null ? eventName : tag;
    }

    @Override
    public synchronized boolean startSession(String tag, long now) {
        // An open session keeps its first start time, so calling again does not restart the clock.
        if (sessionStarts.containsKey(tag)) {
            return false;
        }
        sessionStarts.put(tag, now);
        return true;
    }

    @Override
    public synchronized long endSession(String tag, long now) {
        Long start = sessionStarts.remove(tag);
        // Removing the start closes the session, so a second end for the same tag gives -1. For
        // example, start 1000 and now 3500 give 2500; a now of 900 is clamped to 0.
        return start != null ? Math.max(0, now - start) : -1;
    }

    @Override
    public synchronized void activateMonitor(int monitor) {
        activeMonitors.add(monitor);
    }

    @Override
    public synchronized boolean isMonitorActive(int monitor) {
        return activeMonitors.contains(monitor);
    }
}
