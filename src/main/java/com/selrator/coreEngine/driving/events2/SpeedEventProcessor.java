package com.selrator.coreEngine.driving.events2;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.kernel.core.callback.TripListener;

/**
 * Opens an event when the average of the last four fixes reaches the speed threshold. Closes it at
 * the first full window that falls below.
 */
public class SpeedEventProcessor extends EventProcessor {
    private BoundedQueue<LocationPoint> window = new BoundedQueue<>(4);
    private DrivingEvent currentEvent;

    /**
     * False while an open event has only had its opening push, so stop knows to push it once more.
     */
    private boolean closed  = false; // flag indicates if the current event was already closed and pushed

    private float peakSpeed = 0f;
    private float averageSpeed = 0f;

    /**
     * Create speed event processor.
     *
     * @param sink callback to push events.
     * @param tag  identifying this instance of the processor.
     */
    public SpeedEventProcessor(TripListener sink, String tag) {
        super(sink, tag);
        CoreLogger.logTagged("SPD_PROC", "SpeedEventProcessor constructor", tag + "");
    }

    /**
     * Update end values of the current event.
     */
    private void updateEndValues() {
        if (currentEvent != null) {
            currentEvent.setSummary(String.valueOf(peakSpeed));
            // Update end time event ends using last fix timestamp.
            currentEvent.setEndTime(window.get(2).getTime());
            currentEvent.setDistance(currentEvent.getEndTime() - currentEvent.getStartTime());
            currentEvent.setEndLocation(String.valueOf(averageSpeed));
            // The averageSpeed field accumulates each fix's distance over the event.
            currentEvent.setAverageSpeed(currentEvent.getAverageSpeed() + window.get(2).getDistance());
            currentEvent.setTag(window.get(2).getLocation().getLatitude() + "," + window.get(2).getLocation().getLongitude());
            CoreLogger.logTagged("SPD_PROC", "setEndValues()", peakSpeed + "");
        }
    }

    /**
     * Checks if the average speed of the window meets the minimum speed threshold only when queue is full.
     *
     * @return true if the average speed reaches the speed threshold.
     */
    private boolean meetsThreshold() {
        float speedThreshold = ConfigValidator.getActiveConfiguration().getSpeedLimit();
        // Only when queue is full can we check if there is an event.
        if (window.isFull()) {
            // Calculate average speed using all points.
            float sum = 0;
            for (LocationPoint l : window) {
                sum += l.getSpeed();
            }

            // Speeds 20, 22, 24 and 26 give an average of 23.
            averageSpeed = sum / window.size();
            if (averageSpeed >= speedThreshold) {
                // The peak is the highest window average reached during the current event.
                if (peakSpeed == 0f || averageSpeed > peakSpeed) {
                    peakSpeed = averageSpeed;
                }
                return true;
            }
        }
        return false;
    }


    @Override
    public void stop() {
        if (currentEvent != null) {
            addEvent(currentEvent);
            if(!closed) {
                pushEvent(currentEvent);
                closed = true;
            }
            currentEvent = null;
        }
    }

    @Override
    protected boolean processLocation(LocationPoint l) {
            try {

                window.add(l);
            /*
                Check at end of window to see if meets speed threshold
            */
                if (meetsThreshold()) {
                    // Add flag indicating point is involved in an open event.
                    l.addFlag(1);
                    if (currentEvent == null) {
                        currentEvent = new DrivingEvent();
                        currentEvent.setTripId(tag);
                        currentEvent.setEventType(1);
                        // Index 2 is the second-newest of four fixes, oldest at index 0.
                        currentEvent.setStartTime(window.get(2).getTime());
                        currentEvent.setStartLocation(String.valueOf(peakSpeed));
                        currentEvent.setAccuracy(EngineUtils.classifySpeed(window.get(2).getLocation().getAccuracy()));
                        currentEvent.setSampleCount(0);
                        currentEvent.setSummary(String.valueOf(averageSpeed));

                        currentEvent.setLocation(window.get(2).getLocation().getLatitude() + "," + window.get(2).getLocation().getLongitude());
                        // The event is pushed when it opens. The same object is pushed again at
                        // close with its end values filled in.
                        pushEvent(currentEvent);
                        closed = false;
                    }
                    updateEndValues();
                } else if (currentEvent != null) {
                    // Update event end time and peak speed.
                    updateEndValues();
                    // Event over now set end values and then send the event to the listener.
                    addEvent(currentEvent);
                    pushEvent(currentEvent);
                    // Reset so the next event's peak starts fresh.
                    peakSpeed = 0f;
                    averageSpeed = 0.0f;
                    closed = true;
                    currentEvent = null; // reset event after prev. one pushed

                }
            } catch (Exception e) {
                // Errors are only logged, and later processors still run.
                CoreLogger.logEntry(true, "SPD_PROC", "processLocationUpdateInternal", "Exception: " + e.getLocalizedMessage());
            }
            // continue with further processing
            return true;
    }
}
