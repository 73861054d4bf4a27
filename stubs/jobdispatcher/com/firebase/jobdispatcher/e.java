// Stand-in for FirebaseJobDispatcher as the code names it (obfuscated com.firebase.jobdispatcher.e; a()=newJobBuilder, a(Job)=schedule).
package com.firebase.jobdispatcher;

public class e extends FirebaseJobDispatcher {

    public e(GooglePlayDriver driver) {
        super(driver);
    }

    /** newJobBuilder. */
    public Job.Builder a() {
        return newJobBuilder();
    }

    /** schedule. */
    public int a(Job job) {
        return schedule(job);
    }
}
