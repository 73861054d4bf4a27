/*
 * Filters location points down to those received strictly inside a time window around an
 * acceleration event, and logs the input and output sizes. Points keep their input order, and any
 * failure inside the try returns the points collected so far.
 */
package com.selrator.coreEngine.window;

import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;

import java.util.ArrayList;
import java.util.List;

public class DecelerationWindowSelector {


    /**
     * The list must be non-null, because the first log line calls size() outside the try and the
     * exception would reach the caller.
     */
    public static List<LocationPoint> selectDecelerationWindow(List<LocationPoint> list,
                                                               long pDelayBeforeEventStart,
                                                               long pAccelerationEventStartTime, long pDelayAfterEventStart) {

        CoreLogger.logTagged("CollisionTag CLSN_U", "getDecelerationWindow", "input data size= " + list.size() + " delayBeforeEvent = " + pDelayBeforeEventStart + "mems eventStartTime = " + pAccelerationEventStartTime + " delayAfterEvent = " + pDelayAfterEventStart);

        List<LocationPoint> collisionWindowList = new ArrayList<LocationPoint>();
        // With an event time of 10000, 3000 before and 5000 after, the window runs from 7000 to
        // 15000.
        long start_window = pAccelerationEventStartTime - pDelayBeforeEventStart;
        long end_window = pAccelerationEventStartTime + pDelayAfterEventStart;

        try {
            CoreLogger.logTagged("CollisionTag CLSN_U", "getDecelerationWindow", "startWindow, endWindow =" + start_window + "," + end_window);
            // On an empty list, get(0) here throws, the catch logs it, and the empty result list
            // is returned.
            CoreLogger.logTagged("CollisionTag CLSN_U", "getDecelerationWindow", "data 1st time = " + list.get(0).getReceivedAtMillis() + "Last time" + list.get(list.size() - 1).getReceivedAtMillis());
            String timeString;
            if (list.size() > 0) {
                for (LocationPoint lp : list) {
                    // Both bounds are exclusive: in the 7000 to 15000 example, points received at
                    // 7000 or 15000 are left out, while 7001 and 14999 are kept.
                    if ((lp.getReceivedAtMillis() > start_window) &&
                            (lp.getReceivedAtMillis() < end_window)) {
                        collisionWindowList.add(lp);
                        timeString = "time = " + lp.getReceivedAtMillis();

                    }
                }
            }
            timeString = "derived acceleration window = " + collisionWindowList.size();

            CoreLogger.logEntry(true, "CollisionTag CLSN_U", "getDecelerationWindow", "DecelerationWindow size= " + collisionWindowList.size());

        } catch (Exception ignored) {
            CoreLogger.logEntry(true, "CollisionTag CLSN_U", "getDecelerationWindow", "Exception= " + ignored.getLocalizedMessage());
        }
        return collisionWindowList;
    }

}
