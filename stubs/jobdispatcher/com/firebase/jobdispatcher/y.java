// Stand-in for Firebase JobDispatcher's Trigger as the code names it (obfuscated com.firebase.jobdispatcher.y); a(int,int) (executionWindow) comes from Trigger.
package com.firebase.jobdispatcher;

public class y extends Trigger {
}
