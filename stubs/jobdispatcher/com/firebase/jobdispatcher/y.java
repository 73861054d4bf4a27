// Stand-in for Firebase JobDispatcher's Trigger as the code names it (obfuscated com.firebase.jobdispatcher.y; a(int,int)=executionWindow).
package com.firebase.jobdispatcher;

public class y extends Trigger {

    public static JobTrigger a(int windowStart, int windowEnd) {
        return executionWindow(windowStart, windowEnd);
    }
}
