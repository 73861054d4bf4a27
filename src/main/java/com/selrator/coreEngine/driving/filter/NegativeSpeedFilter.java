/*
 * Drops a location point whose reported speed is below zero and logs the dropped speed; the
 * metadata getters return 0 and isActive returns false.
 */
package com.selrator.coreEngine.driving.filter;

import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;

public class NegativeSpeedFilter implements LocationFilter {
    @Override
    public boolean shouldFilter(LocationPoint point) {
        // Only strictly negative values such as -1 are dropped; a speed of exactly zero passes
        // here.
        boolean isNegativeSpeed = point.getLocation().getSpeed() < 0;
        if (isNegativeSpeed) {
            CoreLogger.logTagged("NGS_FLTR", "filterLocation", "Filtered : Gps Speed :" + point.getLocation().getSpeed());
        }
        return isNegativeSpeed;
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
