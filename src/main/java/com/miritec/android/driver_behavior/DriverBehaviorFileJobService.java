/*
 * Uploads stored drive files to the platform from a recurring background job. scheduleSendJob
 * registers the job under one tag; onStartJob hands each matching run to a single-thread executor,
 * where SendTask resolves the person id and sends trip files, then event files, then data-exchange
 * files through DriverBehaviorHelper. Once the delegate is created, the run ends by emptying the
 * delegate's trash and calling jobFinished.
 */
package com.miritec.android.driver_behavior;

import android.content.Context;
import android.text.TextUtils;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.firebase.jobdispatcher.x;
import com.miritec.android.driver_behavior.network.DriverBehaviorApi;
import com.miritec.android.driver_behavior.network.DriverBehaviorClient;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.utils360.FileUtils;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DriverBehaviorFileJobService extends JobService
{
    private static String TAG = "DriverBehaviorFileJobService";

    /**
     * One worker thread runs the uploads off the main thread, one job at a time, for all instances
     * of this service.
     */
    private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(1);
    private static final String SEND_TO_PLATFORM_TAG = "send-to-platform";

    /**
     * setReplaceCurrent(true) means calling this again replaces the scheduled job with the same
     * tag instead of adding a second one.
     */
    public static void scheduleSendJob(Context context) {
        int sendIntervalSeconds = (int) TimeUnit.HOURS.toSeconds(1);
        int sendJitterSeconds = (int) TimeUnit.MINUTES.toSeconds(5);

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

        // Schedule the Job with the dispatcher
        int scheduleResult = dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(DriverBehaviorFileJobService.class)
                .setTag(SEND_TO_PLATFORM_TAG)
                .setRecurring(true)
                .setReplaceCurrent(true)
                .setTrigger(Trigger.executionWindow(sendIntervalSeconds, sendIntervalSeconds + sendJitterSeconds)) // window of 1 hr to 1 hr 5 min
                .setConstraints(new int[]{2})
                .setLifetime(1)
                .setRetryStrategy(x.a)
                .build());
        // The schedule result is only logged, not checked.
        FileLoggerApi.logMessage(context, TAG, "scheduling send to platform job result " + scheduleResult);
    }

    /**
     * Returning true tells the dispatcher the work continues on another thread and that
     * jobFinished will be called; any other tag returns false so the job is treated as done.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        FileLoggerApi.logMessage(this, TAG, "onStartJob");
        if (SEND_TO_PLATFORM_TAG.equals(job.getTag())) {
            FileLoggerApi.logMessage(this, TAG, "queueing job");
            SendTask sendTask = new SendTask(this, job);
            EXECUTOR.execute(sendTask);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returning false asks the dispatcher not to reschedule a stopped job; the running SendTask is
     * not interrupted.
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }

    private static class SendTask implements Runnable {

        DriverBehaviorFileJobService service;

        JobParameters job;
        SendTask(DriverBehaviorFileJobService service, JobParameters job) {
            this.service = service;
            this.job = job;
        }

        @Override
        public void run() {
            // Repeats the tag check, so the task does nothing for other tags.
            if (SEND_TO_PLATFORM_TAG.equals(job.getTag())) {
                FileLoggerApi.logMessage(service, TAG, "send to platform job running");

                DriverBehaviorFileDelegate delegate = new DriverBehaviorFileDelegate(service);
                try {
                    DriverBehaviorClient driverBehaviorClient = new DriverBehaviorClient(service);
                    DriverBehaviorApi api = driverBehaviorClient.getApi();
                    // Without a person id nothing is sent, but the return still passes through the
                    // finally block, so the trash is emptied and the job finished.
                    String personId = DriverBehaviorHelper.getOrCreateUserId(TAG, service);
                    if (personId == null) {
                        return;
                    }
                    // Trips go first, then events, then data-exchange files; an exception in one
                    // step skips the later steps for this run and is reported silently.
                    service.sendTripFiles(delegate, api, personId);
                    service.sendEventFiles(delegate, api, personId);
                    service.sendDataExchangeFiles(delegate, api);
                }
                catch (Exception e) {
                    Life360SilentException.report(e);
                }
                finally {
                    // The nested finally makes service.jobFinished(job, false) run even if emptyTrash
                    // throws.
                    try {
                        delegate.emptyTrash();
                    } finally {
                        // jobFinished with false reports completion without requesting a retry.
                        service.jobFinished(job, false);
                    }
                }

            }
        }
    }

    /**
     * Sends each data-exchange file returned for the 3,600,000 ms (one hour) argument; a null list
     * counts as empty and only logs a message.
     */
    private void sendDataExchangeFiles(DriverBehaviorFileDelegate delegate, DriverBehaviorApi service) {
        List<File> rawDataFiles = delegate.getDataExchangeFiles(1 * 60 * 60 * 1000);
        int size = rawDataFiles != null ? rawDataFiles.size() : 0;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                File file = rawDataFiles.get(i);
                DriverBehaviorHelper.sendRawExchangeToPlatform(TAG, this, service, file);
            }
        } else {
            FileLoggerApi.logMessage(this, TAG, "no dataExchange files to send");
        }
    }

    /**
     * Reads each event file; an empty file or one whose contents getEventJson turns into null is
     * deleted, otherwise the parsed JSON and the file go to sendTripToPlatform.
     */
    private void sendEventFiles(DriverBehaviorFileDelegate delegate, DriverBehaviorApi service, String personId) {
        List<File> eventFiles = delegate.getEventFiles(1 * 60 * 60 * 1000);
        int size = eventFiles != null ? eventFiles.size() : 0;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                File file = eventFiles.get(i);
                String eventJsonStr = FileUtils.readFileContents(file);
                JSONObject eventJson = !TextUtils.isEmpty(eventJsonStr) ? DriverBehaviorHelper.getEventJson(TAG, this, eventJsonStr) : null;
                if (eventJson == null) {
                    FileLoggerApi.logMessage(this, TAG, "no event json; invalid file");
                    delegate.deleteFile(file);
                } else {
                    DriverBehaviorHelper.sendTripToPlatform(TAG, this, service, personId, eventJson, file);
                }
            }
        } else {
            FileLoggerApi.logMessage(this, TAG, "no event files to send");
        }
    }

    /**
     * Same flow as sendEventFiles but parsing with getTripJson; empty or unparsable trip files are
     * deleted, so later runs do not pick them up again.
     */
    private void sendTripFiles(DriverBehaviorFileDelegate delegate, DriverBehaviorApi service, String personId) {
        List<File> tripFiles = delegate.getTripFiles(1 * 60 * 60 * 1000);
        int size = tripFiles != null ? tripFiles.size() : 0;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                File file = tripFiles.get(i);
                String tripJsonStr = FileUtils.readFileContents(file);
                JSONObject tripJson = !TextUtils.isEmpty(tripJsonStr) ? DriverBehaviorHelper.getTripJson(TAG, this, tripJsonStr) : null;
                if (tripJson == null) {
                    FileLoggerApi.logMessage(this, TAG, "no trip json; invalid file");
                    delegate.deleteFile(file);
                } else {
                    DriverBehaviorHelper.sendTripToPlatform(TAG, this, service, personId, tripJson, file);
                }
            }
        } else {
            FileLoggerApi.logMessage(this, TAG, "no trip files to send");
        }
    }
}
