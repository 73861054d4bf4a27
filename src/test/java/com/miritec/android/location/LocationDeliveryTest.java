/*
 * Checks that intents the platform fires back at the app, through PendingIntents and alarms the
 * engine registered, end up as starts of EventController. Each test signs in against a fresh
 * backend that the setup starts and the teardown closes, and grants both location permissions. It
 * then drives one delivery path: a fused fix through the sampler's PendingIntent, a Wi-Fi scan
 * timeout, re-arming of that timeout after new scan results, or the movement alarm. Recorded
 * service starts are cleared just before the delivery under test, so the shared started helper
 * returns only the start that delivery caused.
 */
package com.miritec.android.location;

import static com.miritec.android.location.LocationEngineTest.started;
import static com.miritec.android.location.LocationEngineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.location.LocationResult;
import com.miritec.android.location.controllers.EventController;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.SharedIntents;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;

/**
 * What the platform hands back to the engine through the PendingIntents it registered (jobs 72, 74 and 79): they reach
 * their handlers through the manifest. A class of its own: LocationEngineTest's sign-out test is timing-sensitive.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDeliveryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn server;
    private BackendState.Account me;

    @Before
    public void signIn() throws Exception {
        // A new backend for each test, closed in stop, so accounts and tokens never carry over
        // between tests.
        server = BackendStandIn.start();
        AppConfig.flagOne = true;
        // Points the app's API calls at this backend instead of its configured host.
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        me = server.state().createAccount("Ann", "Lee", "ann@example.com", "4155550100", "1", "secret12");
        server.state().createCircle(me.id, "Family");
        // Stores the account id and an issued token, so the app's requests go out signed in as
        // this account.
        SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The engine's location requests need both permissions, fine and coarse, granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stop() {
        server.close();
    }

    /** Job 72: the fused client hands its fix to the PendingIntent the sampler registered; that start reaches the engine. */
    @Test
    public void fusedFixReachesTheEngineThroughTheSamplersPendingIntent() throws Exception {
        // Sends the location upload host to this backend as well.
        AppConfig.labelFour = server.rootUrl();
        // Starting with the heartbeat action is what makes the engine register the sampler's
        // PendingIntent. startCommand uses start id 1, so the later delivery uses 2.
        ServiceController<EventController> engine = Robolectric.buildService(EventController.class,
                SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_SCHEDULED_JOB_HEARTBEAT_CHECK")).create().startCommand(0, 1);
        Intent sample = SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_LOCATION_SAMPLE");
        // FLAG_NO_CREATE returns null until a matching PendingIntent exists, so this polls for up
        // to 15 s. The request code 0 and the intent must match the ones the engine registered
        // with.
        waitFor(() -> PendingIntent.getService(app, 0, sample, PendingIntent.FLAG_NO_CREATE) != null, 15000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.7755);
        fix.setLongitude(-122.4194);
        fix.setAccuracy(10f);
        // Both the wall time and the elapsed time are set to now, so the fix is fresh on either
        // clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Clears the starts so far, so started below finds the start this send produces and not
        // the engine's own.
        shadowOf(app).clearStartedServices();
        // Sends as Play services would: the LocationResult rides in the fill-in intent under the
        // fused location extra.
        PendingIntent.getService(app, 0, sample, PendingIntent.FLAG_NO_CREATE).send(app, 0, new Intent()
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(fix))));

        // The saved intent names no class, so started resolves it through the manifest.
        Intent delivered = started(EventController.class);
        assertNotNull("the fix's start resolves to no service", delivered);
        // The resolved start is not run on the live service by itself, so it is handed to the
        // running engine with the next start id.
        engine.get().onStartCommand(delivered, 0, 2);
        // The upload completes off the test thread; waits up to 10 s for the backend to record a
        // location.
        waitFor(() -> me.location() != null, 10000);
        engine.destroy();
        assertEquals(37.7755, me.location().latitude, 1e-6);
    }

    /** Job 79: when the scan timeout fires and the strongest access point has changed, the change is reported as movement. */
    @Test
    public void scanTimeoutReportsAChangedAccessPoint() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The first scan shows one access point, which the scan-results broadcast records.
        shadowOf(wifi).setScanResults(Collections.singletonList(accessPoint("00:11:22:33:44:55")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Idling the main looper runs the receivers, which arm the scan timeout alarm.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Picks the timeout's PendingIntent by its action suffix; get() throws if no timeout was
        // armed.
        PendingIntent timeout = shadowOf(alarms).getScheduledAlarms().stream().map(alarm -> alarm.operation)
                .filter(op -> shadowOf(op).getSavedIntent().getAction().endsWith(".location.SCAN_TIMEOUT")).findFirst().get();
        shadowOf(app).clearStartedServices();

        // The strongest access point now has another BSSID, so the timeout sees a change.
        shadowOf(wifi).setScanResults(Collections.singletonList(accessPoint("66:77:88:99:aa:bb")));
        timeout.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent movement = started(EventController.class);
        assertNotNull("the timeout reported no movement", movement);
        assertTrue(movement.getAction().endsWith(".SharedIntents.ACTION_MOVEMENT_DETECTED"));
    }

    /** Job 79: once a scan timeout has fired and backed off, the next scan results arm a new timeout. */
    @Test
    public void scanResultsArmANewTimeoutAfterOneFired() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(accessPoint("00:11:22:33:44:55")));
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A supplier, so each call reads the current alarm list instead of one taken earlier.
        java.util.function.Supplier<java.util.Optional<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm>> timeout =
                () -> shadowOf(alarms).getScheduledAlarms().stream()
                        .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(".location.SCAN_TIMEOUT")).findFirst();
        // The app's own scan-results action, which arms the first timeout.
        app.sendBroadcast(SharedIntents.getAppIntent(app, ".location.SCAN_RESULTS"));
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(wifi).setScanResults(Collections.singletonList(accessPoint("66:77:88:99:aa:bb")));
        // Fires the armed timeout through the alarm manager. The BSSID changed, so this timeout
        // has fired and then backs off.
        shadowOf(alarms).fireAlarm(timeout.get().get());
        shadowOf(Looper.getMainLooper()).idle();
        // A third BSSID and a fresh result broadcast; the assertion below requires that these arm
        // a timeout again.
        shadowOf(wifi).setScanResults(Collections.singletonList(accessPoint("cc:dd:ee:ff:00:11")));
        app.sendBroadcast(SharedIntents.getAppIntent(app, ".location.SCAN_RESULTS"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("no scan timeout armed", timeout.get().isPresent());
    }

    /** Job 74: a moving transition arms the movement alarm; when it fires, the receiver polls Wi-Fi and reports movement. */
    @Test
    public void movementAlarmPollsAndReportsMovement() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(accessPoint("00:11:22:33:44:55")));
        // The extras use the key names exactly as written here, which are the names the receiver
        // is sent.
        app.sendBroadcast(SharedIntents.getAppIntent(app, ".SharedIntents.ACTION_SFW_ACTIVITY_TRANSITION")
                .putExtra("activityType", 7).putExtra("transtionType", 0));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The movement alarm's PendingIntent, found by its action suffix; get() throws if the
        // transition armed none.
        PendingIntent expiry = shadowOf(alarms).getScheduledAlarms().stream().map(alarm -> alarm.operation)
                .filter(op -> shadowOf(op).getSavedIntent().getAction().endsWith(".MovementDetection.ALARM_EXPIRY")).findFirst().get();
        shadowOf(app).clearStartedServices();

        // Firing the alarm sends it to the receiver, which polls Wi-Fi against the BSSID recorded
        // above.
        expiry.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent movement = started(EventController.class);
        assertNotNull("the movement alarm reached no poll", movement);
        assertTrue(movement.getAction().endsWith(".SharedIntents.ACTION_MOVEMENT_DETECTED"));
    }

    /**
     * Builds one scan result with the given BSSID, a fixed SSID and a level of -40 dBm. Since each
     * test lists only one result, that result is always the strongest.
     */
    private static ScanResult accessPoint(String bssid) {
        ScanResult access = new ScanResult();
        access.BSSID = bssid;
        access.SSID = "home";
        access.level = -40;
        return access;
    }

}
