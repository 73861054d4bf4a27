/*
 * Exercises the phone side of the watch link through broadcasts. A test broadcasts a request
 * carrying a WatchDataObject as JSON. It then takes the service intent the app started in reply
 * from Robolectric's record and runs that service by hand. Finally it waits for a response
 * broadcast and reads the JSON extra on it. signIn creates an account and circle on a local
 * BackendStandIn and stores credentials. The data and advisor tests call activateCircle first,
 * while the message test instead checks the server's threads for the sent text.
 */
package com.miritec.android.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watch companion: a data request broadcast by the watch's provider app is answered with the user's circles; a message typed on it is sent; a refused advisor call is answered. */
@RunWith(RobolectricTestRunner.class)
public class WatchCompanionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn server;
    private BackendState.Account me;
    private BackendState.Circle circle;

    /**
     * Action of the broadcast the app sends back to the watch; response() matches it exactly.
     */
    private static final String RESPONSE = "com.miritec.android.watch.ACTION_DATAOBJECT_RESPONCE";

    /**
     * Polls up to 400 times, idling the main looper and sleeping 25 ms each pass, about 10 seconds
     * in all, then fails with "timed out" if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Takes intents off Robolectric's queue of started services until one has an action ending in
     * the suffix. Intents passed over are consumed, so a later call cannot see them, and running
     * out of queue fails the test.
     */
    private static Intent startedService(Application app, String actionSuffix) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getAction() != null && intent.getAction().endsWith(actionSuffix)) {
                return intent;
            }
        }
        throw new AssertionError("no service started for " + actionSuffix);
    }

    /**
     * Returns the first recorded broadcast with the response action, or null. Broadcasts are only
     * recorded, not delivered onward, so the tests poll this after running the service.
     */
    private static Intent response(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (RESPONSE.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        me = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        circle = server.state().createCircle(me.id, "Family");
        SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Puts the request's JSON in the extra the receiver reads and broadcasts it. Idling the main
     * looper delivers the broadcast, so the receiver has already started its service before the
     * caller looks for it.
     */
    private void request(WatchDataObject request) {
        app.sendBroadcast(new Intent("com.miritec.android.watch.ACTION_DATAOBJECT_REQUEST")
                .putExtra("com.miritec.android.watch.EXTRA_DATAOBJECT_JSON", WatchDataObject.toMap(request).toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The circles are loaded and the user's circle is the phone's active one. */
    private void activateCircle() throws Exception {
        // Runs the all-circles fetch directly, building the service with its intent so
        // startCommand handles that intent.
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        waitFor(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);
    }

    /**
     * Parses the response broadcast's JSON extra. With no response recorded this throws, so
     * callers wait for one first.
     */
    private JsonObject answer() {
        return new JsonParser().parse(response(app).getStringExtra("com.miritec.android.watch.EXTRA_DATAOBJECT_JSON")).getAsJsonObject();
    }

    @Test
    public void dataRequestIsAnsweredWithTheCircles() throws Exception {
        activateCircle();

        request(new WatchDataObject("life360-data-req", app.getPackageName(), 1));
        // The receiver only starts the service; running it, and so reaching the server, is up to
        // the test.
        Robolectric.buildService(BProjectService.class, startedService(app, ".service.WATCH_DATA")).create().startCommand(0, 1);
        waitFor(() -> response(app) != null);

        JsonObject answer = answer();
        assertEquals("life360-data-rsp", answer.get("mode").getAsString());
        assertTrue(answer.get("is_loged_in").getAsBoolean());
        // Only one circle exists, so the first entry is the one created in signIn.
        JsonObject watchCircle = answer.getAsJsonArray("circles").get(0).getAsJsonObject();
        assertEquals("Family", watchCircle.get("name").getAsString());
        assertEquals(circle.id, watchCircle.get("id").getAsString());
    }

    /** The data answer reads back as the watch reads it: the circle's type, written as the constant's name, parses. */
    @Test
    public void theDataAnswerReadsBackWithItsCircle() throws Exception {
        activateCircle();

        request(new WatchDataObject("life360-data-req", app.getPackageName(), 1));
        Robolectric.buildService(BProjectService.class, startedService(app, ".service.WATCH_DATA")).create().startCommand(0, 1);
        waitFor(() -> response(app) != null);

        JsonObject answer = answer();
        // Round-trips the answer through parse and toMap as the watch would read it. The circle's
        // type must come back as the same JSON element that was sent.
        JsonObject readBack = WatchDataObject.toMap(WatchDataObject.parse(answer.toString()));
        JsonObject watchCircle = readBack.getAsJsonArray("circles").get(0).getAsJsonObject();
        assertEquals("Family", watchCircle.get("name").getAsString());
        assertEquals(answer.getAsJsonArray("circles").get(0).getAsJsonObject().get("type"), watchCircle.get("type"));
    }

    /** A message typed on the watch is sent to the circle through the messaging service. */
    @Test
    public void aMessageFromTheWatchIsSentToTheCircle() throws Exception {
        WatchDataObject message = new WatchDataObject("life360-message-req", app.getPackageName(), 1);
        message.setMessageType(0);
        message.setMessage("On my way");
        // This test does not call activateCircle; the request names its circle by id.
        message.setCircleId(circle.id);
        request(message);
        // The receiver hands the message on to MessagingService, and running its send command is
        // what reaches the server.
        Robolectric.buildService(MessagingService.class, startedService(app, ".CustomIntent.ACTION_SEND_MESSAGE")).create().startCommand(0, 1);

        waitFor(() -> {
            // Holds the state object's lock while walking the circle's threads. It passes once any
            // message has this account as sender and exactly the typed text.
            synchronized (server.state()) {
                return circle.threads.stream().anyMatch(thread -> thread.messages.stream()
                        .anyMatch(sent -> sent.senderId.equals(me.id) && sent.text.equals("On my way")));
            }
        });
    }

    /** A live advisor call asked for on the watch: the backend's refusal (no premium here) is answered to the watch. */
    @Test
    public void aRefusedLiveAdvisorCallIsAnsweredToTheWatch() throws Exception {
        activateCircle();

        request(new WatchDataObject("life360-call-start-live-advisor-req", app.getPackageName(), 1));
        // The advisor request starts a different service action than the data request.
        Robolectric.buildService(BProjectService.class, startedService(app, ".service.CALL_LIVE_ADVISOR")).create().startCommand(0, 1);
        waitFor(() -> response(app) != null);

        // With the call refused, the mode of the answer is the unable-to-get-number response
        // rather than a number.
        assertEquals("life360-unable-to-get-liveadvisor-phone-number-rsp", answer().get("mode").getAsString());
    }
}
