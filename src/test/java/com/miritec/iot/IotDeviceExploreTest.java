package com.miritec.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.preference.PreferenceManager;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.models.gson.Features;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The IoT app survey: IotDeviceExploreService, run as its alarm runs it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IotDeviceExploreTest {

    /**
     * Polls up to 400 times, each round running the queued main-looper tasks and sleeping 25 ms,
     * so it gives up after roughly ten seconds of real time; the sleep lets replies from other
     * threads arrive between rounds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void installedAppsOfTheServersListAreReported() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            AppConfig.flagOne = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account me = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
            BackendState.Circle circle = server.state().createCircle(me.id, "Family");
            SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            server.state().setFeatureFlag("iot_explore_devices", null, 1);
            // The server lists two packages of interest; only the app's own package is installed
            // under Robolectric, so it alone is expected back.
            server.state().iotInterestingApps.add(app.getPackageName());
            server.state().iotInterestingApps.add("com.example.thermostat");
            // The signed-in app's own sync: the circles, then the feature flags of the active circle.
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            // The circle has to be known locally before setActiveCircleById can select it, so this
            // waits for the sync to store it first.
            waitFor(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
            CirclesManager.getInstance(app).setActiveCircleById(circle.id);
            Features.getInstance(app).update(true);
            waitFor(() -> Features.getInstance(app).get("iot_explore_devices") > 0);

            IotDeviceExploreService service = Robolectric.buildService(IotDeviceExploreService.class).create().get();
            service.onHandleIntent(new Intent(app, IotDeviceExploreService.class));

            List<String> reported = server.state().iotInstalledApps.get(me.id);
            assertEquals(List.of(app.getPackageName()), reported);
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("PREF_INTERESTING_APPS_CHECK_TIME", 0) > 0);
        }
    }
}
