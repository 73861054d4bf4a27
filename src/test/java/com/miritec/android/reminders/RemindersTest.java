/*
 * Runs the reminder screens, the location service and the sync service against a BackendStandIn
 * server and the app's reminders content provider. Before each test the app is pointed at a
 * freshly started server, and an account and circle are created there and signed in; after each
 * test the server is closed. Tests that create reminders through the screens load circles first.
 * Tests that start services clear the recorded starts, trigger the request, then pass the recorded
 * intent to the service by hand. Results are checked on the server (RemindRoutes), in provider
 * rows and in posted notifications.
 */
package com.miritec.android.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.belroria.android.friendlocator.R;
import com.miritec.koko.KokoSession;
import com.google.gson.JsonObject;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.models.gson.ReminderData;
import com.miritec.android.models.gson.ReminderLocation;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.backend.RemindRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Location reminders (older generation): creating one against the backend stand-in, and the arrive/leave alerts. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Started in signIn and closed in stop, so each test gets its own server; user and circle are
     * that server's records, and their ids are reused for local rows.
     */
    private BackendStandIn server;
    private Application app;
    private BackendState.Account user;
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        // The debug API URL must point at this server before any request is made, or the uploads
        // checked below would go elsewhere.
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        user = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        circle = server.state().createCircle(user.id, "Family");
        SettingsProvider.setCredentials(app, user.id, server.state().issueToken(user.id), "Bearer");
        UserManager.getInstance(app).clearData();
        UserManager.getInstance(app).setUser(User.fromJson(new JSONObject().put("id", user.id).put("firstName", "Ann")));
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Checks the condition before each round, so it returns at once when the condition already
     * holds. Otherwise it runs up to 400 rounds of idling the main looper and sleeping 25 ms,
     * about 10 s of sleep, before failing with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Runs UpdateService's all-circles command directly, waits until CirclesManager holds the
     * server's circle, then makes it the active circle.
     */
    private void loadCircles() throws InterruptedException {
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        waitFor(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);
    }

    @Test
    public void newReminderWithATimeIsSentToTheCircleAndStored() throws Exception {
        loadCircles();
        CreateReminderActivity create = Robolectric.buildActivity(CreateReminderActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.reminder_title_edit)).setText("Buy milk");

        // the time row opens the date/time picker; it answers with the default time, repeating daily
        KokoSession.tap(create.findViewById(R.id.reminder_date));
        // The picker is only recorded as started for a result, so the test builds it from that
        // same intent and later hands its result back.
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(DateTimePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        DateTimePickerActivity picker = Robolectric.buildActivity(DateTimePickerActivity.class, pick.intent).setup().get();
        // Repeat interval 1 is what the server later receives as the recurrence "daily".
        picker.onRepeatIntervalSet(1);
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Intent picked = shadowOf(picker).getResultIntent();
        shadowOf(create).receiveResult(pick.intent, shadowOf(picker).getResultCode(), picked);

        // Saving finishes the screen at once; the upload happens afterwards, so the server is
        // polled for it.
        create.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(create.isFinishing());

        waitFor(() -> RemindRoutes.reminders(server, circle.id).size() == 1);
        JsonObject sent = RemindRoutes.reminders(server, circle.id).get(0);
        assertEquals("Buy milk", sent.get("title").getAsString());
        assertEquals("daily", sent.get("recurrence").getAsString());
        // The picker returns start_time in milliseconds and the server receives seconds; for
        // example, 5,000 ms becomes 5.
        assertEquals(picked.getLongExtra("start_time", 0) / 1000, sent.get("startDateTime").getAsLong());
        assertEquals(user.id, sent.getAsJsonArray("usersToRemind").get(0).getAsString());

        // the local row takes the server's id and is no longer waiting for upload
        String serverId = sent.get("id").getAsString();
        // Polls the provider for the row carrying the server's id. A null cursor or a missing row
        // keeps the wait going. The cursor is closed on every poll.
        waitFor(() -> {
            try (Cursor row = app.getContentResolver().query(RemindersContract.RemindersTable.CONTENT_URI,
                    new String[]{"dirty"}, "serverId=?", new String[]{serverId}, null)) {
                return row != null && row.moveToFirst() && row.getInt(0) == 0;
            }
        });
    }

    @Test
    public void aNewPlaceReminderWhoseTimeWasDeletedIsSentWithoutAStartTime() throws Exception {
        loadCircles();
        CreateReminderActivity create = Robolectric.buildActivity(CreateReminderActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.reminder_title_edit)).setText("Buy milk");
        KokoSession.tap(create.findViewById(R.id.reminder_location));
        Intent place = shadowOf(create).getNextStartedActivityForResult().intent;
        // The picker's answer is built by hand: a named place with coordinates and transition 1.
        shadowOf(create).receiveResult(place, android.app.Activity.RESULT_OK, new Intent().putExtra("location_name", "Home")
                .putExtra("location_latitude", 37.7749).putExtra("location_longitude", -122.4194).putExtra("location_transition", 1));

        // a time is picked, then the picker's delete button clears it again
        for (int step = 0; step < 2; step++) {
            KokoSession.tap(create.findViewById(R.id.reminder_date));
            ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
            DateTimePickerActivity picker = Robolectric.buildActivity(DateTimePickerActivity.class, pick.intent).setup().get();
            // Round 0 saves the picker's default time and round 1 presses delete, so the reminder
            // is left with a place and no time.
            if (step == 0) {
                picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
            } else {
                picker.findViewById(R.id.delete_button).performClick();
            }
            // Both save and delete answer RESULT_OK, so the deletion reaches the create screen as
            // a normal result.
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
            shadowOf(create).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }

        create.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(() -> RemindRoutes.reminders(server, circle.id).size() == 1);
        JsonObject sent = RemindRoutes.reminders(server, circle.id).get(0);
        assertEquals("Home", sent.getAsJsonObject("location").get("name").getAsString());
        // The key has to be present and hold a JSON null; if it were absent, get would return null
        // and this line would throw.
        assertTrue(sent.get("startDateTime").isJsonNull());
    }

    @Test
    public void theLocationRowOfANewReminderOpensTheLocationPicker() throws Exception {
        loadCircles();
        CreateReminderActivity create = Robolectric.buildActivity(CreateReminderActivity.class).setup().get();
        KokoSession.tap(create.findViewById(R.id.reminder_location));
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(LocationPickerActivity.class.getName(), pick.getComponent().getClassName());

        // one Arriving and one Leaving on screen (the fragment screens' container holds none); a finger picks Leaving
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class, pick).setup().get();
        View screen = picker.getWindow().getDecorView();
        // Keeps only the two labels, in the order KokoSession.texts lists them, so a duplicate or
        // a missing button changes the list.
        assertEquals(List.of("Arriving", "Leaving"), KokoSession.texts(screen).stream()
                .filter(text -> text.equals("Arriving") || text.equals("Leaving")).collect(Collectors.toList()));
        KokoSession.touch(screen, KokoSession.labelled(screen, "Leaving"));
        // The chosen alert's button is the disabled one, so a disabled Leaving button shows the
        // finger's choice.
        assertFalse("Leaving is not the chosen alert", picker.findViewById(R.id.button_leaving).isEnabled());
    }

    /**
     * No circle is loaded here; search results are handed straight to GeocodeTask.showResults, so
     * no geocoder runs.
     */
    @Test
    public void aNewLocationFoundBySearchCanBeSaved() throws Exception {
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        Address found = new Address(Locale.US);
        found.setAddressLine(0, "1 Main St");
        found.setLatitude(37.775);
        found.setLongitude(-122.4194);
        picker.new GeocodeTask().showResults(List.of(found));
        // Lets the queued main-thread work from showResults run before the save action is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        View save = picker.findViewById(R.id.action_save);
        assertTrue("no save action", save != null && save.isShown());
        save.performClick();
        assertEquals("1 Main St", shadowOf(picker).getResultIntent().getStringExtra("location_name"));
    }

    /**
     * The first point is 0.0001 degrees from the saved place on each axis, about 14 m, and the
     * second is about as near. The third is 0.0451 degrees of latitude north, about 5 km. So the
     * arriving reminder alerts once and the leaving one alerts only at the third point.
     */
    @Test
    public void locationUpdatesAlertOnArrivingAndOnLeavingOnce() throws Exception {
        saveLocationReminder("Pick up the kids", ReminderData.TRANSITION_ENTER);
        saveLocationReminder("Lock the door", ReminderData.TRANSITION_EXIT);
        // The service is only created; sendLocation feeds it the intents that dispatchLocation
        // starts.
        ReminderLocationService service = Robolectric.buildService(ReminderLocationService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        sendLocation(service, 37.7750, -122.4195);
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(text(shadowOf(notifications).getAllNotifications()).contains("Pick up the kids"));
        // Tapping it opens the reminder, which so far is stored on the device only.
        Intent[] tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntents();
        EditReminderActivity opened = Robolectric.buildActivity(EditReminderActivity.class, tapped[tapped.length - 1]).setup().get();
        // Waits until the screen has either finished or filled in the stored title, then requires
        // that it has not finished.
        waitFor(() -> opened.isFinishing()
                || "Pick up the kids".equals(((EditText) opened.findViewById(R.id.reminder_title_edit)).getText().toString()));
        assertFalse(opened.isFinishing());

        // still inside: no second alert
        sendLocation(service, 37.7751, -122.4194);
        assertEquals(1, shadowOf(notifications).size());

        // 5 km away: the leaving reminder alerts
        sendLocation(service, 37.8200, -122.4194);
        assertEquals(2, shadowOf(notifications).size());
        assertTrue(text(shadowOf(notifications).getAllNotifications()).contains("Lock the door"));
    }

    /**
     * Both reminders are saved with the same place and alert on entering, so one location update
     * posts two notifications; neither tap intent may be cancelled.
     */
    @Test
    public void twoRemindersAlertingTogetherCanEachStillBeOpened() throws Exception {
        saveLocationReminder("Pick up the kids", ReminderData.TRANSITION_ENTER);
        saveLocationReminder("Buy bread", ReminderData.TRANSITION_ENTER);
        ReminderLocationService service = Robolectric.buildService(ReminderLocationService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        sendLocation(service, 37.7750, -122.4195);
        assertEquals(2, shadowOf(notifications).size());
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            assertFalse("an alert's tap was cancelled", shadowOf(shown.contentIntent).isCanceled());
        }
    }

    @Test
    public void syncSendsLocalRemindersAndStoresTheServersOnes() throws Exception {
        loadCircles();
        // one reminder that only the server has (made on another device) ...
        ReminderData other = timeReminder("Water the plants");
        // Saved, uploaded and then deleted locally, so only the server still has this reminder.
        long otherRow = other.saveCreate(app, circle.id, user.id);
        other.sendCreate(app, circle.id, otherRow);
        ReminderData.deleteReminder(app, otherRow);
        // ... and one that only this device has
        ReminderData local = timeReminder("Call grandma");
        long localRow = local.saveCreate(app, circle.id, user.id);

        SyncService sync = Robolectric.buildService(SyncService.class).create().get();
        // Clears earlier recorded starts so the next started service is the one requestSync
        // starts.
        shadowOf(app).clearStartedServices();
        SyncService.requestSync(app, null);
        sync.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);

        waitFor(() -> RemindRoutes.reminders(server, circle.id).size() == 2 && storedTitles().size() == 2);
        // storedTitles sorts by title, so "Call grandma" comes before "Water the plants" whichever
        // was stored first.
        assertEquals(java.util.Arrays.asList("Call grandma", "Water the plants"), storedTitles());
        try (Cursor row = app.getContentResolver().query(RemindersContract.RemindersTable.CONTENT_URI,
                new String[]{"serverId", "dirty"}, "_id=?", new String[]{Long.toString(localRow)}, null)) {
            assertTrue(row.moveToFirst());
            // The test expects the server's second reminder to be the one this sync uploaded, and
            // the local row to hold its id with dirty cleared.
            assertEquals(RemindRoutes.reminders(server, circle.id).get(1).get("id").getAsString(), row.getString(0));
            assertEquals(0, row.getInt(1));
        }
    }

    /**
     * A one-off reminder starting one hour from now, given in seconds (now / 1000 + 3600), in UTC,
     * for the signed-in user only.
     */
    private ReminderData timeReminder(String title) {
        ReminderData reminder = new ReminderData();
        reminder.setTitle(title);
        reminder.setStartDateTime(System.currentTimeMillis() / 1000 + 3600);
        reminder.setRepeatOption(0);
        reminder.setTimeZone("UTC");
        reminder.setUsersToRemind(new JSONArray().put(user.id));
        return reminder;
    }

    /** Titles of the stored reminders that the server has, in title order. */
    private List<String> storedTitles() {
        List<String> titles = new java.util.ArrayList<>();
        try (Cursor rows = app.getContentResolver().query(RemindersContract.RemindersTable.CONTENT_URI,
                new String[]{"title"}, "serverId IS NOT NULL AND dirty=0", null, "title")) {
            while (rows.moveToNext()) {
                titles.add(rows.getString(0));
            }
        }
        return titles;
    }

    /**
     * saveCreate returns the new row id, which must be positive for the reminder to count as
     * stored.
     */
    private void saveLocationReminder(String title, int transition) {
        ReminderData reminder = new ReminderData();
        reminder.setTitle(title);
        reminder.setRepeatOption(0);
        reminder.setLocationData(new ReminderLocation("Home", 37.7749, -122.4194, 500, null));
        reminder.getLocationData().setTransitionAlert(transition);
        reminder.setUsersToRemind(new JSONArray().put(user.id));
        assertTrue(reminder.saveCreate(app, circle.id, user.id) > 0);
    }

    /**
     * Clears recorded starts so that the next started service is the intent dispatchLocation just
     * sent, which is then handled synchronously.
     */
    private void sendLocation(ReminderLocationService service, double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(app).clearStartedServices();
        ReminderLocationService.dispatchLocation(app, location);
        service.handleIntent(shadowOf(app).getNextStartedService());
    }

    /**
     * Joins each notification's main text with newlines, so a contains check passes if any
     * notification shows the title; a missing text is appended as "null".
     */
    private static String text(List<Notification> shown) {
        StringBuilder text = new StringBuilder();
        for (Notification notification : shown) {
            text.append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return text.toString();
    }
}
