package com.miritec.android.shared;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.PersistableBundle;

import com.miritec.android.battery.BatteryStatReporter;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.location.FileLoggerService;

/**
 * JobService and JobParameters require API level 21.
 */
@TargetApi(21)
public class ScheduledJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle bundle = params.getExtras();

        String logMessage = "onStartJob ID " + params.getJobId();

        // Job IDs 1, 2 and 3 each select one task; any other ID does nothing and the job simply
        // ends.
        switch (params.getJobId()) {
            case 2:
                // Without an "action" extra nothing is broadcast.
                if (bundle.containsKey("action")) {
                    String action = bundle.getString("action");

                    Intent intent = ActionIntentFactory.createIntent(this, action);
                    sendBroadcast(intent);
                }
                break;

            case 1:
                String email = null;
                String phone = null;

                // Without a "familyMember" extra, email and phone stay null and the log upload
                // still starts.
                if (bundle.containsKey("familyMember")) {
                    String memberJson = bundle.getString("familyMember");
                    FamilyMember member = FamilyMember.fromJson(memberJson);

                    email = member.getEmail();
                    phone = member.getE164PhoneNumberString();
                }
                FileLoggerService.startUploadLogs(this, email, phone);
                break;

            case 3:
                BatteryStatReporter.enqueue(this);
                break;

        }

        //NOTE - returning true here does not mean you are done with the work. As the documentation
        //explains, it means that you're doing the work in a separate thread, and then calling
        //jobFinished when you're done. Since in our case we're not doing the work in a separate thread,
        //we are indeed done with the work, so we return false, to indicate that we're done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the scheduler not to reschedule a job that was stopped.
        return false;
    }

}
