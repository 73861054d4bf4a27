/*
 * Sends aggregated battery and power usage events to analytics and keeps a daily job that triggers
 * it. schedule registers a periodic system job with id 3 only when the user is authenticated and
 * no job with that id is pending. enqueue queues the send work; onHandleWork reads the aggregated
 * events, maps known names to metric names, and then broadcasts a result. After each run the
 * periodic job is cancelled if the user is no longer authenticated.
 */
package com.miritec.android.battery;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.ScheduledJobService;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.falx.FalxManager;
import com.miritec.falx.monitor_store.FalxEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryStatReporter extends JobIntentService {

    private static final String TAG = "BatteryStatReporter";

    /**
     * Id of the periodic JobScheduler job, separate from the id 4 used for the enqueued work.
     */
    private static final int BATTERY_STATS_REPORTER_JOB_ID = 3;


    public static void enqueue(Context context) {
        FileLoggerApi.logMessage(context, TAG, "enqueue send battery logs job");
        Intent sendBatteryLogs = ActionIntentFactory.createIntent(context, ".CustomIntent.ACTION_SEND_BATTERY_LOGS");
        enqueueWork(context, BatteryStatReporter.class, 4, sendBatteryLogs);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void schedule(Context context) {
        if (!User.isAuthenticated(context)) {
            L360Log.logError(TAG, "User is not authenticated, cannot schedule job to report battery stats.");
            return;
        }

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        JobInfo jobInfo = null;

        // A pending job with the same id means it is already scheduled, and it is left as is.
        for (JobInfo jinfo : jobScheduler.getAllPendingJobs()) {
            if (BATTERY_STATS_REPORTER_JOB_ID == jinfo.getId()) {
                jobInfo = jinfo;
                break;
            }
        }
        if (jobInfo == null) {
            JobInfo.Builder builder = new JobInfo.Builder(BATTERY_STATS_REPORTER_JOB_ID,
                    new ComponentName(context, ScheduledJobService.class));
            // Schedule job to run every 24 hours.
            builder.setPeriodic((long) (24 * 60 * 60 * 1000));
            // The job waits for any network connection before it runs.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            jobInfo = builder.build();

            int result = jobScheduler.schedule(jobInfo);
            if (result == JobScheduler.RESULT_SUCCESS) {
                String message = "Job scheduled. result: " + result + " Interval (mins): " + jobInfo.getIntervalMillis() / (60 * 1000);
            } else {
                String message = "Failed to schedule requested job! result: " + result;
            }
        } else {
            String message = "Battery stat reporter job already scheduled. Interval (mins): " + jobInfo.getIntervalMillis() / (60 * 1000);

        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void cancel2(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(BATTERY_STATS_REPORTER_JOB_ID);
    }



    @Override
    protected void onHandleWork(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        FileLoggerApi.logMessage(this, TAG,"onHandleWork:" + action);

        // Only the send action built in enqueue is handled; other actions are ignored.
        if (action.endsWith(".CustomIntent.ACTION_SEND_BATTERY_LOGS")) {
            FileLoggerApi.logMessage(this, TAG, "running send battery logs job");
            List<FalxEvent> events = null;
            // A read failure is logged and counted as a metric; events stay null, so no event is
            // sent and no broadcast goes out.
            try {
                events = FalxManager.getInstance(this).getEvents(true);
            } catch (IllegalStateException e) {
                L360Log.logError(TAG, "Problem with reading aggregated Falx data", e);
                Metrics.logEvent("key-falx-crash-illegalstate", e.getMessage());
            }

            if (events != null) {
                for (FalxEvent e : events) {
                    String eventLog = "Event: " + e.getName();
                    String eventName = e.getName();

                    JSONObject params; // Note: All values in "params" section are aggregated values
                    // An event whose params cannot be read is skipped, and the rest are still
                    // processed.
                    try {
                        params = e.getParams();
                        String paramsLog = "  params: " + params.toString();
                    } catch (JSONException je) {
                        L360Log.logError(TAG, "Json Exception in getting params for event: " + eventName);
                        continue;
                    }

                    // Each known event name maps to its own metric name; unknown names are
                    // dropped.
                    if ("falx-network".equals(eventName)) {
                        Metrics.logEvent("falx-network", params);

                    } else if ("foreground".equals(eventName)) {
                        Metrics.logEvent("falx-app-state-active", params);

                    } else if ("gps-on".equals(eventName)) {
                        Metrics.logEvent("falx-precise", params);

                    } else if ("activities-on".equals(eventName)) {
                        Metrics.logEvent("falx-activities", params);

                    } else if ("falx-realtime-messaging".equals(eventName)) {
                        Metrics.logEvent("falx-mqtt-message", params);

                    } else if ("falx-realtime-messaging-session".equals(eventName)) {
                        Metrics.logEvent("falx-mqtt-session", params);

                    } else if ("wakelock-on".equals(eventName)) {
                        Metrics.logEvent("falx-wakelock", params);
                    }
                }

                // Broadcast that the battery stats were sent
                sendBroadcast(ActionIntentFactory.createIntent(this, ".CustomIntent.ACTION_SEND_BATTERY_STATS_RESULT"));
            }

            // Checked even when reading failed, so the daily job stops after sign-out.
            if (!User.isAuthenticated(this)) {
                L360Log.logError(TAG, "User is no longer authenticated, cancel the scheduled jobs");
                cancel2(this);
            }
        }
    }
}
