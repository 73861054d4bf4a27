/*
 * Tests FalxManager, a process-wide instance got from getInstance, through named sessions,
 * per-activity monitoring and an OkHttp network interceptor. ShadowSystemClock moves time, so
 * durations are exact. getEvents(true) returns the collected events and empties the store. setUp
 * uses it to start each test with an empty report, and the GPS test uses it to check that a report
 * is given only once.
 */
package com.miritec.falx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.miritec.falx.monitor_store.FalxEvent;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Job 114: battery and network monitoring (Falx), used the way the location sampler, the activity
 * lifecycle and the API client use it; the battery report reads the sums.
 */
@RunWith(RobolectricTestRunner.class)
public class FalxManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FalxManager falx;

    @Before
    public void setUp() {
        falx = FalxManager.getInstance(app);
        // the manager lives as long as the process: start from an empty report
        falx.getEvents(true);
    }

    @Test
    public void gpsSessionIsCountedAndReportedOnce() throws Exception {
        // A session is registered under a key before it is started and stopped; the second
        // argument is the event name that is reported.
        falx.registerSession("GPS", "gps-on");
        falx.startSession("GPS");
        // The shadow clock moves exactly 90 seconds between start and stop.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        falx.stopSession("GPS");

        List<FalxEvent> events = falx.getEvents(true);
        assertEquals(1, events.size());
        assertEquals("gps-on", events.get(0).getName());
        JSONObject params = events.get(0).getParams();
        // One start and stop gives count 1 and a duration of 90.0 seconds.
        assertEquals(1, params.getLong("count"));
        assertEquals(90.0, params.getDouble("duration"), 0.001);
        // The first clearing fetch left nothing to report again.
        assertTrue(falx.getEvents(true).isEmpty());
    }

    @Test
    public void foregroundRunsFromFirstStartedToLastStoppedActivity() throws Exception {
        // Built but not started; monitoring takes the activities as given.
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        // The first activity starts at 0 s and the second at 10 s. The first stops at 10 s and the
        // second at 30 s. Foreground runs from the first start to the last stop, 30 s, as one
        // event with count 1.
        falx.startMonitoring(first);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        falx.startMonitoring(second);
        falx.stopMonitoring(first);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        falx.stopMonitoring(second);
        // a stop with no open session adds nothing
        falx.stopMonitoring(second);
        // Stopping a GPS session that is not running here adds no event either.
        falx.stopSession("GPS");

        List<FalxEvent> events = falx.getEvents(true);
        assertEquals(1, events.size());
        assertEquals("foreground", events.get(0).getName());
        assertEquals(1, events.get(0).getParams().getLong("count"));
        assertEquals(30.0, events.get(0).getParams().getDouble("duration"), 0.001);
    }

    @Test
    public void networkCallsAreCountedOnceTheNetworkMonitorIsActive() throws Exception {
        // Port 0 lets the system pick a free loopback port, which the URL below reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "hello".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The monitor's interceptor is added at network level, so it sees each call as sent
            // and answered.
            OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(falx.getInterceptor()).build();
            Request request = new Request.Builder()
                    .url("http://127.0.0.1:" + server.getAddress().getPort() + "/").build();
            try (Response response = client.newCall(request).execute()) {
                assertEquals("hello", response.body().string());
            }
            // Before activateMonitor, calls pass through without being recorded.
            assertTrue(falx.getEvents(false).isEmpty());

            falx.activateMonitor(FalxManager.MONITOR_NETWORK);
            try (Response response = client.newCall(request).execute()) {
                assertEquals("hello", response.body().string());
            }
            List<FalxEvent> events = falx.getEvents(true);
            assertEquals(1, events.size());
            assertEquals("falx-network", events.get(0).getName());
            assertEquals(1, events.get(0).getParams().getLong("count"));
            // bytes-received equals the 5-byte body "hello".
            assertEquals(5.0, events.get(0).getParams().getDouble("bytes-received"), 0.001);
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
