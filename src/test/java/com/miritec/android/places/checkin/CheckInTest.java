package com.miritec.android.places.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.ui.RequestUserAlert;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.time.Duration;
import java.util.List;

/** Check-ins: the user's own (CheckInService) and a request to another member (CheckinRequestTask). */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    private BackendStandIn server;
    private Application app;
    private BackendState.Account user;
    /**
     * Bob, added to Ann's circle in signIn; the check-ins and requests are sent to him.
     */
    private BackendState.Account other;
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        user = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        other = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
        circle = server.state().createCircle(user.id, "Family");
        circle.addMember(other.id, false);
        // The token is stored only after the account and circle exist, so the app acts as Ann from
        // the start.
        SettingsProvider.setCredentials(app, user.id, server.state().issueToken(user.id), "Bearer");
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void checkInAtTheCurrentLocationTellsTheChosenMembers() {
        Location here = new Location("test");
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        MapLocation location = new MapLocation(here);
        location.name = "Cafe";
        ArrayList<String> receivers = new ArrayList<>(List.of(other.id));
        // startCheckIn only queues a service start. The test takes that intent from Robolectric
        // and runs onHandleIntent itself.
        CheckInService.startCheckIn(app, circle.id, receivers, location);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckInService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CheckInService.class, started).create().get().onHandleIntent(started);
        // Idling runs the work posted to the main thread, including the confirmation toast
        // asserted below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, circle.checkIns.size());
        // The check-in's place on the backend must carry the name set on the MapLocation.
        BackendState.Place place = circle.place(circle.checkIns.get(0).placeId());
        assertEquals("Cafe", place.name);
        // The outbox must hold a message to Bob that mentions the place name.
        assertTrue(server.state().outbox().stream().anyMatch(sent -> sent.to().equals(other.id)
                && sent.text().contains("checked in at Cafe")));
        assertEquals("You checked in at Cafe", ShadowToast.getTextOfLatestToast());
    }

    /** A check-in request's push opens the place picker, which lists the places near Ann (it showed only its title). */
    @Test
    public void theCheckInRequestsPickerListsNearbyPlaces() {
        // Ann's recorded location lies within a few metres of Cafe and Gym, so both should be
        // listed as nearby.
        server.state().recordLocation(user, 37.7749, -122.4194, 10);
        server.state().createPlace(circle, user.id, "Cafe", 37.7750, -122.4195, 100);
        server.state().createPlace(circle, user.id, "Gym", 37.7760, -122.4180, 100);
        // Loads the circle through UpdateService and waits for CirclesManager before making it
        // active, as the picker reads the active circle.
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);

        // The intent the push's notification opens; no Play services here, so the device's location client fails.
        CheckinPlacePickerActivity picker = Robolectric.buildActivity(CheckinPlacePickerActivity.class,
                SupportUtils.createCheckinPlacePickerIntent(app, circle.id)).setup().get();
        SafetyTestSupport.await(() -> KokoSession.labelled(picker.getWindow().getDecorView(), "Gym") != null);

        List<String> rows = KokoSession.texts(picker.findViewById(R.id.recycler_view));
        assertTrue(rows.toString(), rows.contains("Cafe") && rows.contains("Gym"));
    }

    /** Naming a spot in Bob's history: a name pasted over the typed one filters all nearby places again. */
    @Test
    public void theNamingPickersSearchFiltersAllNearbyPlaces() {
        server.state().createPlace(circle, user.id, "Cafe", 37.7750, -122.4195, 100);
        server.state().createPlace(circle, user.id, "Gym", 37.7760, -122.4180, 100);
        server.state().createPlace(circle, user.id, "Park", 37.7755, -122.4190, 100);
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);
        Location spot = new Location("test");
        spot.setLatitude(37.7749);
        spot.setLongitude(-122.4194);
        MapLocation there = new MapLocation(spot);
        there.address1 = "1 Market St";

        CheckinPlacePickerActivity picker = Robolectric.buildActivity(CheckinPlacePickerActivity.class,
                CheckinPlacePickerActivity.createIntentForLocation(app, there, other.id)).setup().get();
        SafetyTestSupport.await(() -> KokoSession.labelled(picker.getWindow().getDecorView(), "Park") != null);
        EditText search = picker.findViewById(R.id.search_text_field);
        search.requestFocus();
        // The search is typed as "gym" and then replaced with "cafe", idling after each. Only Cafe
        // may remain, which shows the second filter works on all nearby places and not on the
        // Gym-only result.
        search.setText("gym");
        shadowOf(Looper.getMainLooper()).idle();
        search.setText("cafe");
        shadowOf(Looper.getMainLooper()).idle();

        List<String> rows = KokoSession.texts(picker.findViewById(R.id.recycler_view));
        assertTrue(rows.toString(), rows.contains("Cafe") && !rows.contains("Gym") && !rows.contains("Park"));
    }

    @Test
    public void requestingACheckInAsksTheMember() throws Exception {
        // The task is given Bob's id and display name; the name appears in the success toast.
        CheckinRequestTask task = new CheckinRequestTask(app, circle.id, other.id, "Bob");
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();
        // get returns null when the request succeeded. The second idle lets the result posted to
        // the main thread show its toast.
        assertEquals(null, task.get());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Check in request sent to Bob", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().outbox().stream().anyMatch(sent -> sent.to().equals(other.id)));
    }

    @Test
    public void aFailedCheckInRequestSaysSo() throws Exception {
        // An id that is not in the circle makes the request fail. get is then non-null and the
        // check_in_failed string is toasted.
        CheckinRequestTask task = new CheckinRequestTask(app, circle.id, "not-a-member", "Zed");
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(task.get());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.check_in_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWidgetsCheckInRequestAsksTheMember() throws Exception {
        // RequestUserAlert gets a minimal Circle and FamilyMember with only their ids set.
        Circle shown = new Circle();
        shown.setId(circle.id);
        FamilyMember bob = new FamilyMember();
        bob.id = other.id;
        Robolectric.buildActivity(RequestUserAlert.class, RequestUserAlert.newIntent(app, shown, bob)).setup();
        // Advancing the main looper by five seconds runs the screen's delayed send. The test then
        // polls the outbox up to 100 times, 50 ms apart, for a message to Bob.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int i = 0; i < 100 && server.state().outbox().stream().noneMatch(sent -> sent.to().equals(other.id)); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.state().outbox().stream().anyMatch(sent -> sent.to().equals(other.id)));
        // A request must reach Bob without recording any check-in.
        assertTrue(circle.checkIns.isEmpty());
    }

    /** Leaving the request screen and coming back within its five seconds sends the request once. */
    @Test
    public void theRequestScreenLeftAndReopenedAsksTheMemberOnce() throws Exception {
        Circle shown = new Circle();
        shown.setId(circle.id);
        FamilyMember bob = new FamilyMember();
        bob.id = other.id;
        // Pause, stop, restart, start and resume leave the screen and return to it before the five
        // seconds run out.
        Robolectric.buildActivity(RequestUserAlert.class, RequestUserAlert.newIntent(app, shown, bob)).setup()
                .pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int i = 0; i < 100 && server.state().outbox().stream().noneMatch(sent -> sent.to().equals(other.id)); i++) {
            Thread.sleep(50);
        }
        // The extra 500 ms gives a duplicate send time to arrive before the count of exactly one
        // is checked.
        Thread.sleep(500);
        assertEquals(1, server.state().outbox().stream().filter(sent -> sent.to().equals(other.id)).count());
    }
}
