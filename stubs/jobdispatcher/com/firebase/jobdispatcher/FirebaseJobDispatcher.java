// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher: hands each job to the platform JobScheduler, keyed by its tag.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.os.PersistableBundle;

public class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;
    public static final int SCHEDULE_RESULT_NO_DRIVER_AVAILABLE = 2;
    public static final int SCHEDULE_RESULT_BAD_SERVICE = 4;

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private static final int ON_UNMETERED_NETWORK = 1;
    private static final int ON_ANY_NETWORK = 2;
    private static final int DEVICE_CHARGING = 4;
    private static final int DEVICE_IDLE = 8;
    private static final int FOREVER = 2;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** newJobBuilder. */
    public Job.Builder a() {
        return newJobBuilder();
    }

    /** schedule. */
    public int a(Job job) {
        return schedule(job);
    }

    /** Schedules the job; one with the same tag is replaced only when the job says so. */
    public int schedule(Job job) {
        // Jobs go to the platform JobScheduler here, while the real dispatcher hands them to
        // Google Play services through its driver. So NO_DRIVER_AVAILABLE comes back only when the
        // JobScheduler system service is missing.
        JobScheduler scheduler = driver.scheduler();
        if (scheduler == null) {
            return SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
        }
        int id = jobId(job.tag);
        if (!job.replaceCurrent && scheduler.getPendingJob(id) != null) {
            return SCHEDULE_RESULT_SUCCESS;
        }
        JobInfo info;
        try {
            info = toJobInfo(job, id);
        } catch (IllegalArgumentException e) {
            return SCHEDULE_RESULT_BAD_SERVICE;
        }
        return scheduler.schedule(info) == JobScheduler.RESULT_SUCCESS
                ? SCHEDULE_RESULT_SUCCESS : SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    /** Cancels the job with this tag. */
    public int cancel(String tag) {
        JobScheduler scheduler = driver.scheduler();
        if (scheduler == null) {
            return SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
        }
        scheduler.cancel(jobId(tag));
        return SCHEDULE_RESULT_SUCCESS;
    }

    static int jobId(String tag) {
        return ("com.firebase.jobdispatcher:" + tag).hashCode();
    }

    private JobInfo toJobInfo(Job job, int id) {
        JobInfo.Builder b = new JobInfo.Builder(id, new ComponentName(driver.context, job.service));
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_TAG, job.tag);
        b.setExtras(extras);

        boolean hasConstraint = false;
        int networkType = JobInfo.NETWORK_TYPE_NONE;
        for (int c : job.constraints) {
            if (c == ON_UNMETERED_NETWORK) {
                networkType = JobInfo.NETWORK_TYPE_UNMETERED;
            } else if (c == ON_ANY_NETWORK && networkType == JobInfo.NETWORK_TYPE_NONE) {
                networkType = JobInfo.NETWORK_TYPE_ANY;
            } else if (c == DEVICE_CHARGING) {
                b.setRequiresCharging(true);
                hasConstraint = true;
            } else if (c == DEVICE_IDLE) {
                b.setRequiresDeviceIdle(true);
                hasConstraint = true;
            }
        }
        if (networkType != JobInfo.NETWORK_TYPE_NONE) {
            b.setRequiredNetworkType(networkType);
            hasConstraint = true;
        }

        JobTrigger trigger = job.trigger;
        if (job.recurring && trigger != null) {
            long periodMillis = trigger.windowEnd * 1000L;
            long flexMillis = (trigger.windowEnd - trigger.windowStart) * 1000L;
            b.setPeriodic(periodMillis, flexMillis);
        } else if (trigger != null) {
            b.setMinimumLatency(trigger.windowStart * 1000L);
            b.setOverrideDeadline(trigger.windowEnd * 1000L);
        } else if (!hasConstraint) {
            // "now" with nothing to wait for
            b.setOverrideDeadline(0);
        }

        boolean idle = false;
        for (int c : job.constraints) {
            idle |= c == DEVICE_IDLE;
        }
        if (!job.recurring && !idle) {
            b.setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L,
                    job.retryStrategy.exponential ? JobInfo.BACKOFF_POLICY_EXPONENTIAL : JobInfo.BACKOFF_POLICY_LINEAR);
        }
        b.setPersisted(job.lifetime == FOREVER);
        return b.build();
    }
}
