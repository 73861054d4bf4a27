/*
 * Signs a user in against a BackendStandIn server, enqueues the koko job, runs its work and checks
 * the is_koko attribute stored on the device for that account. The settings written first point
 * the API at the local server and give the device an id. Sign-in runs on its own thread because it
 * waits for the circles to load. Meanwhile the test thread pumps the started-service queue and the
 * main looper so that the UpdateService loading them actually runs.
 */
package com.miritec.android.appboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Job 109: the launcher's koko job sets the user's is_koko attribute in Appboy and keeps it on the device. */
@RunWith(RobolectricTestRunner.class)
public class AttributeUpdaterServiceTest {

    @Test
    public void kokoJobStoresTheSignedInUsersKokoAttribute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric starts no content providers unless asked, so Firebase is initialized here,
        // before any code that uses it.
        com.google.firebase.FirebaseApp.initializeApp(app);
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
            BackendState.Account account = server.state().createAccount("Ann", "Lee", "ann@example.com", null, null, "secret12");
            Future<?> login = Executors.newSingleThreadExecutor().submit(() -> UserManager.getInstance(app).loginWithUsername("ann@example.com", "secret12"));
            // sign-in waits for the circles: the update service it starts is run here, as the platform would
            for (int i = 0; i < 500 && !login.isDone(); i++) {
                Intent started = shadowOf(app).getNextStartedService();
                // Only UpdateService starts are run. Any other started service is taken off the
                // queue and dropped unrun.
                if (started != null && started.getComponent() != null && UpdateService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
                }
                // Idling the main looper lets work posted by the service and by sign-in reach its
                // handlers.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            login.get(1, TimeUnit.SECONDS);

            // This only schedules the job with JobScheduler. The assertion checks that the job is
            // pending, and its work is then run directly.
            AttributeUpdaterService.enqueueAppKokoJob(app, ".appboy.ACTION_APP_IS_KOKO");

            JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            assertTrue(scheduler.getAllPendingJobs().stream().anyMatch(job -> AttributeUpdaterService.class.getName().equals(job.getService().getClassName())));
            AttributeUpdaterService service = Robolectric.buildService(AttributeUpdaterService.class).create().get();
            // The work runs on a worker thread, as the job's would, and get() blocks until it
            // returns.
            Executors.newSingleThreadExecutor().submit(() -> service.onHandleWork(ActionIntentFactory.createIntent(app, ".appboy.ACTION_APP_IS_KOKO"))).get();

            assertTrue(AttributeUpdaterService.getUserAttributes(account.id, app).isKoko());
            // A count of 1 shows the attribute was written exactly once in this run.
            assertEquals(1, AttributeUpdaterService.getUserAttributes(account.id, app).updateCount());
        }
    }
}
