/*
 * Records one timed GPS session in FalxManager and runs BatteryStatReporter's work directly. It
 * then finds the falx-precise broadcast and checks the session count and duration in that
 * broadcast's JSON arguments. The clock moves through Robolectric's shadow clock, so the 90-second
 * session passes without real waiting.
 */
package com.miritec.android.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miritec.falx.FalxManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The daily battery report: each Falx sum goes out as a metric event that carries its numbers. */
@RunWith(RobolectricTestRunner.class)
public class BatteryStatReporterTest {

    @Test
    public void aGpsSessionIsReportedWithItsCountAndDuration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FalxManager falx = FalxManager.getInstance(app);
        falx.getEvents(true);
        falx.registerSession("GPS", "gps-on");
        falx.startSession("GPS");
        // Advancing 90 seconds between start and stop gives the duration of 90.0 checked below,
        // with a count of 1 for the single session.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        falx.stopSession("GPS");

        Robolectric.buildService(BatteryStatReporter.class).create().get()
                .onHandleWork(new Intent(app.getPackageName() + ".CustomIntent.ACTION_SEND_BATTERY_LOGS"));

        // findFirst().get() throws if no broadcast carries that name, which fails the test.
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "falx-precise".equals(intent.getStringExtra("EXTRA_NAME"))).findFirst().get();
        JSONObject args = new JSONObject(sent.getStringExtra("EXTRA_ARGS"));
        assertEquals(1, args.getLong("count"));
        assertEquals(90.0, args.getDouble("duration"), 0.001);
    }
}
