package com.selrator.coreEngine.driving.events2;

import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.mock.ReplayConfig;
import com.selrator.kernel.core.callback.TripListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class EventProcessor {
    protected final String tag;
    protected final TripListener sink;
    private final List<DrivingEvent> events = new ArrayList<>();
    private volatile boolean expired = false;
    private Timer expiryTimer;

    public EventProcessor(TripListener sink, String tag) {
        this.tag = tag;
        this.sink = sink;
    }

    public abstract void stop();

    public void addEvent(DrivingEvent e) {
        synchronized (events) {
            events.add(e);
        }
    }

    /**
     * Process location point.
     *
     * @param l location point.
     * @return true if continue with processing.
     */
    protected abstract boolean processLocation(LocationPoint l);

    /**
     * Get list of events detected.
     *
     * @return list of events detected.
     */
    public List<DrivingEvent> getEvents() {
        // Returns the live list, so callers see later additions and clears.
        return events;
    }

    protected void pushEvent(DrivingEvent event) {
        sink.onEventOccurred(event);
    }

    /**
     * Passes the location to this processor once it has expired or a replay stop has been requested.
     *
     * @param l location point.
     * @return true if further processing should continue.
     */
    public boolean shouldProcess(LocationPoint l) {
        // while not expired and no replay stop is pending, the location is not processed here
        if (!hasExpired() && (!ReplayConfig.getInstance().isStopRequested() || !ReplayConfig.getInstance().isReplayEnabled())) {
            // The location is skipped here; true lets the caller keep going.
            return true;
        }

        // The result of processLocation decides whether later processors see this location.
        return processLocation(l);
    }

    public void clearEvents() {
        events.clear();
    }

    /**
     * Checks whether the expiry delay has passed, starting the expiry timer on the first call.
     *
     * @return true if this processor has expired.
     */
    protected boolean hasExpired() {
        // The timer is created on the first call, so expiry counts from the first location seen,
        // not from construction.
        if (!expired && expiryTimer == null) {
            long expiryMs = getExpiryMs();
            // A delay of 0 marks the processor expired at once, without a timer.
            if (expiryMs == 0) {
                expired = true;
            } else {
                final Timer timer = new Timer();
                expiryTimer = timer;
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        expired = true;
                        timer.cancel();
                    }
                };
                expiryTimer.schedule(timerTask, expiryMs);
            }
        }
        return expired;
    }

    /**
     * Check if processor uses a real time feed of events.
     *
     * @return true if uses realtime.
     */
    public boolean isRealtime() {
        return true;
    }

    /**
     * Delay before this processor expires.
     *
     * @return delay in milliseconds; 0 expires immediately.
     */
    protected long getExpiryMs() {
        return 60000L;
    }
}
