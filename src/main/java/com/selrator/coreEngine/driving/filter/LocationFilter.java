/*
 * Contract for location filters: shouldFilter returns true to drop a point.
 */
package com.selrator.coreEngine.driving.filter;

import com.selrator.coreEngine.location.LocationPoint;

public interface LocationFilter {
    public boolean shouldFilter(LocationPoint point);

    int getReason();

    int getCategory();

    int getPriority();

    boolean isActive();
}
