package com.miritec.falx.monitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One measurement handed to FalxManager.record: a duration in milliseconds, a type (0 for a
 * session) and named values that are summed with those of earlier points.
 */
public class MonitorDataPoint {

    private final long duration;
    private final int type;
    private final Map<String, Double> dimensions;

    public MonitorDataPoint(long duration, int type, Map<String, Double> dimensions) {
        this.duration = duration;
        this.type = type;
        this.dimensions = dimensions != null ? new HashMap<>(dimensions) : new HashMap<String, Double>();
    }

    public long getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public Map<String, Double> getDimensions() {
        return Collections.unmodifiableMap(dimensions);
    }
}
