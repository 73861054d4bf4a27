// Stand-in for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher.JobParameters): the job being run, read from the platform job.
package com.firebase.jobdispatcher;

public class JobParameters {

    final android.app.job.JobParameters platformParameters;
    private final String tag;

    JobParameters(android.app.job.JobParameters platformParameters) {
        this.platformParameters = platformParameters;
        this.tag = platformParameters.getExtras().getString(FirebaseJobDispatcher.EXTRA_TAG);
    }

    public String getTag() {
        return tag;
    }

    /** getTag. */
    public String e() {
        return tag;
    }
}
