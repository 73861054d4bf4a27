package com.miritec.android.sensorframework;

import android.content.Context;

import com.miritec.android.sensorframework.logging.LogEvent;
import com.miritec.android.sensorframework.logging.SensorEventLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared by the sensors of a process: it hands out the component ids (unique in the process,
 * never 0, since they name the components' PendingIntents) and holds the event logger.
 */
public class SensorComponentManager {
    private static final AtomicInteger NEXT_COMPONENT_ID = new AtomicInteger(1);

    private final SensorEventLogger logger;

    public SensorComponentManager(Context context, SensorEventLogger logger) {
        this.logger = logger;
        if (logger != null) {
            logger.log(LogEvent.SENSOR_COMPONENT_MANAGER_INITIALIZE, this);
        }
    }

    static int newComponentId() {
        return NEXT_COMPONENT_ID.getAndIncrement();
    }

    public int nextComponentId() {
        return newComponentId();
    }

    public SensorEventLogger getLogger() {
        return logger;
    }

    void addController(SensorController controller) {
        if (logger != null) {
            logger.log(LogEvent.SENSOR_COMPONENT_MANAGER_ADD_SENSOR_COMPONENT_FACTORY, this, controller.hashCode());
        }
    }
}
