package com.selrator.coreEngine.driving.events2;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.kernel.core.callback.TripListener;

/**
 * Detects hard acceleration: a speed gain between two consecutive valid fixes at a rate of at least the
 * configured threshold. The threshold is configured in m/s² and compared in mph/s, the unit of the
 * event magnitude. Consecutive fixes over the threshold form one event of type 4, which is
 * pushed when the rate falls below the threshold again or the processor stops.
 */
public class HardAccelerationEventProcessor extends EventProcessor {
    private static final float MPS2_TO_MPH_PER_SECOND = 2.23694f;
    private LocationPoint previous;
    private DrivingEvent currentEvent;

    public HardAccelerationEventProcessor(TripListener sink, String tag) {
        super(sink, tag);
        CoreLogger.logTagged(logTag(), getClass().getSimpleName() + " constructor", tag + "");
    }

    /** Speed change between two fixes, in mph, positive for a speed gain. */
    protected float rate(LocationPoint previous, LocationPoint current) {
        return current.getSpeed() - previous.getSpeed();
    }

    /** The configured threshold in m/s². */
    protected float threshold() {
        return ConfigValidator.getActiveConfiguration().getAccelerationThreshold();
    }

    protected int eventType() {
        return 4;
    }

    protected String logTag() {
        return "HA_PROC";
    }

    @Override
    public void stop() {
        closeEvent();
        previous = null;
    }

    @Override
    protected boolean processLocation(LocationPoint l) {
        if (!l.isValid()) {
            return true;
        }
        if (previous != null) {
            long elapsedMillis = l.getTime() - previous.getTime();
            if (elapsedMillis > 0) {
                float rate = rate(previous, l) * 1000f / elapsedMillis;
                float threshold = threshold() * MPS2_TO_MPH_PER_SECOND;
                if (rate >= threshold) {
                    if (currentEvent == null) {
                        openEvent(previous);
                    }
                    updateEvent(l, rate);
                } else {
                    closeEvent();
                }
            }
        }
        previous = l;
        return true;
    }

    private void openEvent(LocationPoint start) {
        currentEvent = new DrivingEvent();
        currentEvent.setTripId(tag);
        currentEvent.setEventType(eventType());
        currentEvent.setStartTime(start.getTime());
        currentEvent.setStartLocation(String.valueOf(start.getSpeed()));
        currentEvent.setSpeed(String.valueOf(start.getSpeed()));
        currentEvent.setAccuracy(EngineUtils.classifySpeed(start.getLocation().getAccuracy()));
        currentEvent.setSampleCount(0);
        currentEvent.setLocation(start.getLocation().getLatitude() + "," + start.getLocation().getLongitude());
    }

    private void updateEvent(LocationPoint l, float rate) {
        if (rate > currentEvent.getMaxSpeed()) {
            currentEvent.setMaxSpeed(rate);
        }
        currentEvent.setEndTime(l.getTime());
        // Held as the event duration in milliseconds.
        currentEvent.setDistance(currentEvent.getEndTime() - currentEvent.getStartTime());
        // Miles driven during the event.
        currentEvent.setAverageSpeed(currentEvent.getAverageSpeed() + l.getDistance());
        currentEvent.setEndLocation(String.valueOf(l.getSpeed()));
        currentEvent.setTag(l.getLocation().getLatitude() + "," + l.getLocation().getLongitude());
    }

    private void closeEvent() {
        if (currentEvent != null) {
            CoreLogger.logTagged(logTag(), "closeEvent", "magnitude : " + currentEvent.getMaxSpeed());
            addEvent(currentEvent);
            pushEvent(currentEvent);
            currentEvent = null;
        }
    }
}
