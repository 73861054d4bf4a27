// Stand-in for Firebase JobDispatcher's JobService as the code names it (obfuscated com.firebase.jobdispatcher.s; a(r)=onStartJob, b(r)=onStopJob; b(job,boolean) (jobFinished) comes from JobService).
package com.firebase.jobdispatcher;

public abstract class s extends JobService {

    /** onStartJob. */
    public abstract boolean a(r job);

    /** onStopJob. */
    public abstract boolean b(r job);

    @Override
    public final boolean onStartJob(JobParameters job) {
        return a((r) job);
    }

    @Override
    public final boolean onStopJob(JobParameters job) {
        return b((r) job);
    }
}
