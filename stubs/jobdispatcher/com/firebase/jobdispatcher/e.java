// Stand-in for FirebaseJobDispatcher as the code names it (obfuscated com.firebase.jobdispatcher.e); a() and a(Job) come from FirebaseJobDispatcher.
package com.firebase.jobdispatcher;

public class e extends FirebaseJobDispatcher {

    public e(GooglePlayDriver driver) {
        super(driver);
    }
}
