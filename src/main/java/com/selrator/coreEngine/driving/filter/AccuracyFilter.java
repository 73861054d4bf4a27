/*
 * Rejects a location whose reported accuracy is at or above 163 or at or below zero, and logs each
 * rejection; the metadata getters return fixed values.
 */
package com.selrator.coreEngine.driving.filter;

import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;

public class AccuracyFilter implements LocationFilter {


    @Override
    public boolean shouldFilter(LocationPoint locationPoint) {
        // Example: accuracy 162.9 passes, while 163, 0 and any negative value are all filtered.
        boolean isbadAccuracy = locationPoint.getLocation().getAccuracy() >= 163 || locationPoint.getLocation().getAccuracy() <= 0;
        if (isbadAccuracy) {
            CoreLogger.logEntry(true,"ACC_FLTR", "filterLocation", "Location Filtered, Accuracy : " + locationPoint.getLocation().getAccuracy());
        }
        return isbadAccuracy;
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
