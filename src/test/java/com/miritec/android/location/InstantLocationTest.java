/*
 * Tests the locate-now path of InstantLocationService on Robolectric. The service's onHandleWork
 * runs on its own thread while the test thread answers for the rest of the system. When the
 * server's outbox shows a message to Bob, the test records a location for him, and it runs any
 * UpdateService start the service makes. The loop ends once a local broadcast has arrived and a
 * notification with the located text is shown. The test then checks that the broadcast names Bob
 * and reports success.
 */
package com.miritec.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miritec.android.core.services.UpdateService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** Locate now: the app asks the backend for a member's fresh location and tells the user once it has arrived. */
@RunWith(RobolectricTestRunner.class)
public class InstantLocationTest {

    /**
     * Shared prefix of the service's intent extra keys; the full keys append GET_LOCATION,
     * MEMBER_ID and CIRCLE_ID.
     */
    private static final String EXTRA = "com.miritec.android.core.services.EXTRA_";

    @Test
    public void locatingAMemberWaitsForTheirFreshLocationAndReportsItFound() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            AppConfig.flagOne = true;
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
            BackendState.Account bob = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
            BackendState.Circle circle = server.state().createCircle(ann.id, "Family");
            circle.addMember(bob.id, false);
            SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
            AtomicReference<Intent> result = new AtomicReference<>();
            // The receiver keeps the last broadcast in an AtomicReference, which the polling loop
            // reads.
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) { result.set(intent); }
            }, new IntentFilter(app.getPackageName() + ".instantlocationservice.updated"));
            InstantLocationService service = Robolectric.buildService(InstantLocationService.class).create().get();
            Intent locate = new Intent(app, InstantLocationService.class).putExtra(EXTRA + "GET_LOCATION", true)
                    .putExtra(EXTRA + "MEMBER_ID", bob.id).putExtra(EXTRA + "CIRCLE_ID", circle.id);

            // onHandleWork runs on a separate thread because it waits for the location and the
            // circle refresh that only this loop supplies. Run inline, it would block the test
            // thread.
            Thread work = new Thread(() -> service.onHandleWork(locate));
            work.start();
            boolean asked = false;
            // Runs at most 500 rounds with a 20 ms sleep, about 10 seconds; asked makes sure Bob's
            // location is recorded only once.
            for (int i = 0; i < 500 && (result.get() == null || !locatedNoticeShown(app)); i++) {
                // Bob's phone answers the request's push with a location upload.
                if (!asked && server.state().outbox().stream().anyMatch(sent -> bob.id.equals(sent.to()))) {
                    server.state().recordLocation(bob, 37.5, -122.25, 20f);
                    asked = true;
                }
                // The system runs the circle refresh the service starts and waits for.
                Intent started = shadowOf(app).getNextStartedService();
                if (started != null && UpdateService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // Gives the worker up to one second to return before asserting, and a worker still
            // running then does not fail the test here.
            work.join(1000);

            // These extra keys start with a dot and carry no package name, unlike the action the
            // receiver filters on.
            assertEquals(bob.id, result.get().getStringExtra(".instantlocationservice.updated.userId"));
            assertTrue(result.get().getBooleanExtra(".instantlocationservice.updated.didsucceed", false));
            assertTrue(locatedNoticeShown(app));
        }
    }

    /**
     * Scans every posted notification for the text Bob located. String.valueOf turns a missing
     * text into "null", so equals never throws.
     */
    private static boolean locatedNoticeShown(Application app) {
        for (Notification note : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("Bob located".equals(String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }
}
