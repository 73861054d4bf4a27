// Stand-in for Firebase JobDispatcher's JobService (com.firebase.jobdispatcher.JobService): a platform JobService that hands each platform job to onStartJob/onStopJob with the dispatcher's parameters. Declare subclasses in the manifest with android:permission="android.permission.BIND_JOB_SERVICE".
package com.firebase.jobdispatcher;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends android.app.job.JobService {

    private final Map<android.app.job.JobParameters, JobParameters> running = new HashMap<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /** Tells the scheduler that an asynchronously run job is done. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        synchronized (running) {
            running.remove(job.platformParameters);
        }
        jobFinished(job.platformParameters, needsReschedule);
    }

    /** jobFinished. */
    public final void b(JobParameters job, boolean needsReschedule) {
        jobFinished(job, needsReschedule);
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        JobParameters job = new JobParameters(params);
        synchronized (running) {
            running.put(params, job);
        }
        boolean moreWork = onStartJob(job);
        if (!moreWork) {
            synchronized (running) {
                running.remove(params);
            }
        }
        return moreWork;
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        JobParameters job;
        synchronized (running) {
            job = running.remove(params);
        }
        return onStopJob(job != null ? job : new JobParameters(params));
    }
}
