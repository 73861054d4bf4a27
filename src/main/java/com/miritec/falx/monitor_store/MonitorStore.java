package com.miritec.falx.monitor_store;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Keeps the aggregated measurements per event until they are reported.
 */
public interface MonitorStore {

    /**
     * Adds one occurrence of the event lasting durationMs, with its values.
     */
    void record(String eventName, long durationMs, Map<String, Double> dimensions);

    /**
     * The aggregates since the last clear; clear starts new ones.
     *
     * @throws IllegalStateException when the stored aggregates cannot be read
     */
    List<FalxEvent> getEvents(boolean clear);

    /**
     * Writes the current aggregates to a file of that name, one JSON object a line, and returns
     * it; null when nothing has been recorded.
     */
    File writeLogFile(String name);
}
