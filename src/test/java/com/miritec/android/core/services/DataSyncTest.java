package com.miritec.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.providers.FeaturesContract;
import com.miritec.android.shared.receivers.PhoneStateReceiver;
import com.miritec.android.shared.receivers.SmsSendResultReceiver;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

/**
 * Data sync and infrastructure (jobs 115-118 and 120) against the backend stand-in: circle sync, feature
 * flags, SMS sending with its retry, the app-state broadcast and the HTTP response cache provider.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn server;
    private BackendState.Account me;
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        me = server.state().createAccount("Ann", "Lee", "ann@example.com", "4155550100", "1", "secret12");
        circle = server.state().createCircle(me.id, "Family");
        SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stop() throws Exception {
        // the AsyncTasks this test started end here (the serial executor runs them in order), not in the next test
        java.util.concurrent.FutureTask<Void> done = new java.util.concurrent.FutureTask<>(() -> null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(20, java.util.concurrent.TimeUnit.SECONDS);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        server.close();
    }

    /** Job 115: the update service loads the user's circles from the backend into the circle cache and tells the app. */
    @Test
    public void allCirclesAreSyncedIntoTheCache() {
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);

        waitFor(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        assertEquals("Family", CirclesManager.getInstance(app).getCircle(circle.id).getName());
        assertNotNull(broadcast(".CustomIntent.ACTION_CIRCLES_UPDATED"));
    }

    /** Job 116: experiments fetched from the backend become the circle's feature flags. */
    @Test
    public void experimentsBecomeTheCirclesFlags() {
        server.state().setFeatureFlag("kokoEmergencyContacts", circle.id, 1);
        loadFeatures("kokoEmergencyContacts");

        FeatureFlags flags = FeatureFlags.observeFlags(app, Observable.just(circle.id)).blockingFirst();
        assertTrue(flags.isEmergencyContacts());
        assertTrue(!FeatureFlags.observeFlags(app, Observable.just("other-circle")).blockingFirst().isEmergencyContacts());
    }

    /**
     * Job 117 (and 118's phone-state receiver): a text that the radio reports as not sent for lack of service is
     * queued, and handed to the sender again once the phone is back in service. (Robolectric has no platform SMS
     * service, so the send itself starts at its sent receipt.)
     */
    @Test
    public void textFailingWithNoServiceIsResentWhenServiceReturns() {
        server.state().setFeatureFlag("smsRetry", null, 1);
        loadFeatures("smsRetry");
        Intent sent = SmsSenderService.buildSmsIntent(app, "invite", me.id, "4155550199", "Join my circle", "", 0, null)
                .setClass(app, SmsSendResultReceiver.class).addCategory("4155550199");

        app.sendOrderedBroadcast(sent, null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        runSmsRetry();
        new PhoneStateReceiver().onReceive(app, new Intent("android.intent.action.SERVICE_STATE").putExtra("voiceRegState", 0));
        runSmsRetry();

        List<Intent> resend = startedServices(SmsSenderService.class);
        assertEquals(1, resend.size());
        assertEquals("4155550199", resend.get(0).getStringExtra("com.miritec.android.core.services.SMS_ADDRESS"));
        assertEquals("Join my circle", resend.get(0).getStringExtra("com.miritec.android.core.services.SMS_MESSAGE"));
        assertEquals(1, resend.get(0).getIntExtra("com.miritec.android.core.services.SMS_RETRY_COUNT", 0));
    }

    /** Job 118: the app coming to the foreground refreshes the signed-in user from the backend. */
    @Test
    public void appForegroundRefreshesTheUser() {
        UserManager.getInstance(app).clearData();
        assertNull(UserManager.getInstance(app).getUser2());
        app.sendBroadcast(SharedIntents.getAppIntent(app, ".Life360BaseApplication.ACTION_APP_TO_FOREGROUND"));

        waitFor(() -> UserManager.getInstance(app).getUser2() != null);
        assertEquals("Ann", UserManager.getInstance(app).getUser2().getFirstName());
    }

    /** Job 120: an update of a cache provider URI fetches the response from the backend and caches it for queries. */
    @Test
    public void cacheProviderFetchesAndStoresTheResponse() {
        Uri alerts = Uri.parse("content://" + app.getPackageName() + ".GeofenceRequests/all_gf_alerts?circle_id=" + circle.id);
        assertEquals(1, app.getContentResolver().update(alerts, new ContentValues(), null, null));

        String[] response = {null};
        waitFor(() -> {
            try (Cursor cached = app.getContentResolver().query(alerts, null, null, null, null)) {
                response[0] = cached != null && cached.moveToFirst() ? cached.getString(cached.getColumnIndex("response")) : null;
            }
            return response[0] != null;
        });
        assertNotNull(response[0]);
        assertTrue(response[0], response[0].startsWith("{"));
    }

    // -----------------------------------------------------------------------------------------------------------

    private void runSmsRetry() {
        for (Intent start : startedServices(SmsRetryService.class)) {
            Robolectric.buildService(SmsRetryService.class, start).create().get().onHandleIntent(start);
        }
    }

    private List<Intent> startedServices(Class<?> service) {
        List<Intent> found = new ArrayList<>();
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (start.getComponent() != null && start.getComponent().getClassName().equals(service.getName())) {
                found.add(start);
            }
        }
        return found;
    }

    private Intent broadcast(String suffix) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction() != null && sent.getAction().endsWith(suffix)) {
                return sent;
            }
        }
        return null;
    }

    private void loadFeatures(String flag) {
        FeaturesContract.update(app, true, null);
        waitFor(() -> Features.isEnabledForAnyCircle(app, flag));
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
