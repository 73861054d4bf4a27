package com.selrator.coreEngine.driving.events2;

import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.kernel.core.callback.TripListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds fixes at or below the pedestrian speed back from later processors. The first slow fix
 * becomes the anchor.
 */
public class WalkingEventProcessor extends EventProcessor {
    private static final float PEDESTRIAN_THRESHOLD = 2.75f;
    private static final float PEDESTRIAN_DISTANCE = 30.0f;
    private final List<LocationPoint> slowFixes = new ArrayList<>();
    private LocationPoint anchor;

    /**
     * Create walking event processor.
     *
     * @param sink sink to push events onto.
     * @param tag identifying the processor.
     */
    public WalkingEventProcessor(TripListener sink, String tag) {
        super(sink, tag);
        CoreLogger.logTagged("WLK_PROC", "WalkingEventProcessor constructor", tag + "");
    }

    @Override
    public void stop() {
        // Nothing to do
    }

    @Override
    protected boolean processLocation(LocationPoint l) {
        // Handle walking event, by checking speed is at most 2.75
        if(l.getSpeed() <= PEDESTRIAN_THRESHOLD) {
            if(anchor == null) {
                anchor = l;
            } else {
                // Every slow fix after the anchor is flagged.
                l.addFlag(8);
                slowFixes.add(l);
            }
            // Do not process rest of processors
            return false;
        } else {
            // If far enough away from the anchor point then no longer walking
            if(anchor != null) {
                float distance = EngineUtils.distance3D(anchor.getLocation(), l.getLocation());
                // Flags are lifted only when the first fast fix is more than 30 from the anchor. A
                // fix 45 away clears them; one 20 away leaves them set.
                if(distance > PEDESTRIAN_DISTANCE) {
                    for(LocationPoint pedestrian:slowFixes) {
                        pedestrian.removeFlag(8);
                    }
                }
            }
            // Any fast fix ends the slow run, whatever its distance.
            slowFixes.clear();
            anchor = null;

            // Allow other processors to process
            return true;
        }
    }

    @Override
    public boolean isRealtime() {
        return false;
    }

    @Override
    protected long getExpiryMs() {
        // A delay of 0 makes this processor run from the very first location.
        return 0;
    }
}
