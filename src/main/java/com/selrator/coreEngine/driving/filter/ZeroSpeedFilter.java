/*
 * Drops a location point whose speed is exactly zero, unless ApiConfig.debugFlag is set, in which
 * case nothing is dropped.
 */
package com.selrator.coreEngine.driving.filter;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.location.LocationPoint;

public class ZeroSpeedFilter implements LocationFilter {

    @Override
    public boolean shouldFilter(LocationPoint point) {
        if (ApiConfig.debugFlag) {
            return false;
        }
        // The comparison is exact, so a speed of 0.01 passes, and negative speeds pass here as
        // well.
        return point.getLocation().getSpeed() == 0;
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
