package com.miritec.metrics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 112: platform metric events are cached and uploaded in a batch. */
@RunWith(RobolectricTestRunner.class)
public class MetricsServiceTest {

    @Test
    public void loggedEventIsCachedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());

            MetricsService.logEventVarArgs("circle-switched", "source", "map");
            Intent intent = shadowOf(app).getNextStartedService();
            // the intent names no class: the manifest's filter leads it to this service
            assertEquals(MetricsService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
            Robolectric.buildService(MetricsService.class, intent).create().startCommand(0, 1);

            // the first event is uploaded at once (threshold 1, nothing uploaded yet), on the service's own thread
            long deadline = System.currentTimeMillis() + 10000;
            while (server.state().metricEvents.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertEquals(1, server.state().metricEvents.size());
            JsonObject event = server.state().metricEvents.get(0);
            assertEquals("circle-switched", event.get("event").getAsString());
            assertEquals("map", event.getAsJsonObject("arguments").get("source").getAsString());
        }
    }
}
