/*
 * Robolectric test that signs Ann in against a BackendStandIn server, opens the troubleshooting
 * guide for Bo, the other member of her circle, and checks that tapping send instructions queues a
 * push to Bo. Order matters: the UserManager singleton and REST client are reset before the server
 * starts, the debug API URL and credentials point the app at that server, and the all-circles
 * refresh must finish before the guide opens. waitFor idles the main looper between checks so work
 * posted there can run.
 */
package com.miritec.android.troubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Help & support: the troubleshooting guide for a member whose location went stale. */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootingTest {

    /**
     * Checks every 20 ms for up to 20 s, failing with timed out, and idles the main looper each
     * round.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sendInstructionsAsksTheStaleMemberToReconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives Settings.Secure a fixed ANDROID_ID before any app code reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Each test is a new process: UserManager is a process singleton that keeps the first context it was given,
        // and the REST client, built once per process, keeps the previous test's stand-in address
        Field userManager = UserManager.class.getDeclaredField("instance");
        userManager.setAccessible(true);
        // Clearing the static instance makes the next access build a UserManager with this test's
        // context.
        userManager.set(null, null);
        // Dropping the built interfaces makes the REST client be rebuilt with the URL set below.
        Life360Platform.setInterfaces(null, null);
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = true;
            // The debug API URL preference sends the app's requests to this test's server.
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", null, null, "secret1");
            BackendState.Account bo = server.state().createAccount("Bo", "Lee", "bo@mail.example", null, null, "secret2");
            BackendState.Circle family = server.state().createCircle(ann.id, "Family");
            family.addMember(bo.id, false);
            // A token issued for Ann, stored with type Bearer, signs the app in as Ann.
            SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            // The guide needs the circle in CirclesManager, so the refresh must finish first.
            waitFor(() -> CirclesManager.getInstance(app).getCircle(family.id) != null);

            Activity guide = Robolectric.buildActivity(MainFragmentActivity.class,
                    TroubleshootingFragment.createIntent(app, family.id, bo.id)).setup().get();
            KokoSession.tap(guide.findViewById(R.id.send_instructions_button));
            // The outbox gains an entry once the server has handled the request that the tap
            // sends.
            waitFor(() -> !server.state().outbox().isEmpty());

            // The first outgoing entry must be a push addressed to Bo.
            BackendState.Outgoing push = server.state().outbox().get(0);
            assertEquals("push", push.channel());
            assertEquals(bo.id, push.to());
        }
    }
}
