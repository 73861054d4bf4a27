package com.selrator.coreEngine.driving.events2;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.kernel.core.callback.TripListener;

/**
 * Detects hard deceleration: a speed drop between two consecutive valid fixes at a rate of at least the
 * configured braking threshold, as an event of type 2; otherwise as HardAccelerationEventProcessor.
 */
public class HardBrakeEventProcessor extends HardAccelerationEventProcessor {

    public HardBrakeEventProcessor(TripListener sink, String tag) {
        super(sink, tag);
    }

    /** Positive for a speed drop. */
    @Override
    protected float rate(LocationPoint previous, LocationPoint current) {
        return previous.getSpeed() - current.getSpeed();
    }

    @Override
    protected float threshold() {
        return ConfigValidator.getActiveConfiguration().getBrakingThreshold();
    }

    @Override
    protected int eventType() {
        return 2;
    }

    @Override
    protected String logTag() {
        return "HB_PROC";
    }
}
