/*
 * Reports stored install attribution to the backend once a signed-in user exists. The background
 * handler reads the record saved in shared preferences and, if it is not yet flagged as sent,
 * sends media source, campaign and the AppsFlyer device id in a blocking request. A successful
 * reply rewrites the record with the sent flag set, so later runs skip it.
 */
package com.miritec.android.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.miritec.android.appsflyer.model.AttributionData;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.utils.FileLoggerApi;

import java.io.IOException;

import retrofit2.Response;

public class PaidAcqReporterService extends JobIntentService {

    public static void enqueue(Context context) {
        FileLoggerApi.logMessage(context, "PaidAcqReporterService", "enqueue start receiver job");
        Intent paidAcq = ActionIntentFactory.createIntent(context, ".paidAcq.ACTION_START_RECEIVER");
        // Work for this class must keep using job id 6 each time it is enqueued.
        enqueueWork(context, PaidAcqReporterService.class, 6, paidAcq);
    }




    @Override
    public void onHandleWork(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        FileLoggerApi.logMessage(this, "PaidAcqReporterService", "onHandleWork:" + action);

        // Only the action built in enqueue, which ends with this suffix, triggers a report.
        if  (action.endsWith(".paidAcq.ACTION_START_RECEIVER")) {
            reportIfNeeded();
        }
    }

    /**
     * this method will try to call platform and report attribution data
     */
    private void reportIfNeeded() {
        final AttributionData appsAttributionData = AttributionData.get(this);

        if (appsAttributionData == null) {
            return;
        }

        final boolean isSentToPlatform = appsAttributionData.isSentToPlatform();

        final UserManager userManager = UserManager.getInstance(this);
        final User user = userManager.getUser2();

        // A missing user or user id defers the report to a later enqueue, and a record already
        // flagged as sent is not reported again.
        if (user != null && user.getId() != null && !isSentToPlatform) {
            reportToPlatform(appsAttributionData);
        }
    }



    /**
     * this method will try to call platform and report attribution data
     *
     */
    private void reportToPlatform(AttributionData appsAttributionData){
        final String mediaSource = appsAttributionData.mediaSource();
        final String campaign = appsAttributionData.campaign();

        String appsflyerId = com.appsflyer.AppsFlyerLib.getInstance().getAppsFlyerUID(this);
        final Response<Void> response;
        try {
             // execute blocks, which is fine because onHandleWork runs on a background thread; a
             // network error drops this attempt and leaves the stored flag false, so a later run
             // retries.
             response = Life360Platform.getInterface(this).reportPaidAcq(mediaSource, campaign, appsflyerId).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (response == null) {
            return;
        }

        // Only a success rewrites the record with the same values and the sent flag true; other
        // replies leave it unsent.
        if (response.isSuccessful()){
            final AttributionData successAttributionData = AttributionData.create(mediaSource, campaign, true);
            AttributionData.save(this, successAttributionData);
        }
    }
}
