// Stand-in for Firebase JobDispatcher's JobParameters as the code names it (obfuscated com.firebase.jobdispatcher.r); e() (getTag) comes from JobParameters.
package com.firebase.jobdispatcher;

public class r extends JobParameters {

    r(android.app.job.JobParameters platformParameters) {
        super(platformParameters);
    }
}
