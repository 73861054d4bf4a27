package com.selrator.coreEngine.driving.events2;

import com.selrator.coreEngine.driving.filter.ZeroSpeedFilter;
import com.selrator.coreEngine.location.LocationPoint;

/**
 * Tracks the highest average speed over the last four accepted fixes.
 */
public class PeakSpeedTracker {
    private BoundedQueue<LocationPoint> recentFixes = new BoundedQueue<>(4);
    /**
     * Stays -1 until the window first fills.
     */
    private float peakSpeed = -1.0f;
    private ZeroSpeedFilter filter = new ZeroSpeedFilter();

    /**
     * Adds location to window and then calculates average speed and peak speed.
     * @param location update location.
     * @return peak speed.
     */
    public float updatePeakSpeed(LocationPoint location) {
        if(!filter.shouldFilter(location) && location.isValid()) {
            // Remove oldest value from list
            recentFixes.add(location);
            // Calculate average and only if it exceeds current peak speed then update peak speed.
            if(recentFixes.isFull()) {
                float sum = 0;
                for(LocationPoint l:recentFixes) {
                    sum += l.getSpeed();
                }
                // Speeds 10, 12, 14 and 16 give an average of 13.
                float average = sum / recentFixes.size();
                if(average > peakSpeed)
                    peakSpeed = average;
            }
        }

        return peakSpeed;
    }

}
