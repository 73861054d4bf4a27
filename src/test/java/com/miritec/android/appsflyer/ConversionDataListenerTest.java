/*
 * Gives ConversionDataListener a non-organic attribution result for a signed-in user, runs the
 * reporter job it schedules, and checks both what the BackendStandIn server recorded and what was
 * saved locally. Sign-in is set up directly from saved credentials and a stored user, with no
 * login request. The job's work runs on a worker thread and is joined before the asserts read the
 * server's state.
 */
package com.miritec.android.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/** Job 113: a paid install's attribution is saved and reported to the backend for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ConversionDataListenerTest {

    @Test
    public void nonOrganicInstallIsReportedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
            BackendState.Account account = server.state().createAccount("Ann", "Lee", "ann@example.com", null, null, "secret12");
            // signed in: credentials and the stored user, as a sign-in leaves them
            SettingsProvider.setCredentials(app, account.id, server.state().issueToken(account.id), "Bearer");
            // Only the id and first name are filled in. The id is the account id that the server
            // files the report under, as read below.
            UserManager.getInstance(app).setUser(User.fromJson(new org.json.JSONObject().put("id", account.id).put("firstName", "Ann")));

            Map<String, Object> conversion = new HashMap<>();
            // A Non-organic status marks the install as paid, which is the case that leads to a
            // report.
            conversion.put("af_status", "Non-organic");
            conversion.put("media_source", "Twitter");
            conversion.put("campaign", "spring");
            // The listener schedules PaidAcqReporterService, which is checked below as a pending
            // job. Its work is then run directly.
            new ConversionDataListener(app).onConversionDataSuccess(conversion);

            JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            assertTrue(scheduler.getAllPendingJobs().stream().anyMatch(job -> job.getService().getClassName().equals(PaidAcqReporterService.class.getName())));
            PaidAcqReporterService service = Robolectric.buildService(PaidAcqReporterService.class).create().get();
            Executors.newSingleThreadExecutor().submit(() -> service.onHandleWork(ActionIntentFactory.createIntent(app, ".paidAcq.ACTION_START_RECEIVER"))).get();

            // The server keeps each account's report under the keys mediaSource and campaign,
            // taken from the media_source and campaign entries.
            assertEquals("Twitter", server.state().paidAcquisitions.get(account.id).get("mediaSource"));
            assertEquals("spring", server.state().paidAcquisitions.get(account.id).get("campaign"));
            // The locally saved attribution records that it was sent.
            assertTrue(com.miritec.android.appsflyer.model.AttributionData.get(app).isSentToPlatform());
        }
    }
}
