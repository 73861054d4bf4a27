// Stand-in for Firebase JobDispatcher's Trigger (com.firebase.jobdispatcher.Trigger).
package com.firebase.jobdispatcher;

public class Trigger {

    /** Run between windowStart and windowEnd seconds from now. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0) {
            throw new IllegalArgumentException("Window start can't be less than 0");
        }
        if (windowEnd < windowStart) {
            throw new IllegalArgumentException("Window end can't be less than window start");
        }
        return new JobTrigger(windowStart, windowEnd);
    }

    /** executionWindow. */
    public static JobTrigger a(int windowStart, int windowEnd) {
        return executionWindow(windowStart, windowEnd);
    }
}
