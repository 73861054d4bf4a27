/*
 * Drops a location point that arrives less than one second after the last accepted point,
 * comparing the locations' own timestamps.
 */
package com.selrator.coreEngine.driving.filter;

import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;

public class TimeGapFilter implements LocationFilter {

    /**
     * Starting at 0 lets the first real timestamp pass.
     */
    private long lastTimestamp = 0;

    @Override
    public boolean shouldFilter(LocationPoint point) {
        long diff = point.getLocation().getTime() - lastTimestamp;
        // Example: last accepted 10000, next 10800 gives 800, so it is dropped without moving
        // lastTimestamp; a point at 11000 then passes.
        if (diff < 1000L) {
            CoreLogger.logTagged("MGI_FLTR","filterLocation", "Filtered : Time Gap " + diff);
            return true;
        }
        lastTimestamp = point.getLocation().getTime();
        return false;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getCategory() {
        return 0;
    }

    @Override
    public int getReason() {
        return 0;
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
