package com.miritec.android.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The circle's places: sync to the device, the places list, adding and editing a place, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    private BackendStandIn server;
    private Application app;
    /**
     * user is Ann and circle is her "Family" circle, both made in signIn. Tests add places to
     * circle and read circle.places to see what reached the backend.
     */
    private BackendState.Account user;
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Puts a fixed device id in secure settings, so any code reading ANDROID_ID gets a value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        user = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        circle = server.state().createCircle(user.id, "Family");
        // The token can only be issued after the account exists, because it is tied to user.id.
        SettingsProvider.setCredentials(app, user.id, server.state().issueToken(user.id), "Bearer");
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Polls up to 400 times, 25 ms apart, idling the main looper before each sleep so posted
     * callbacks run. The condition is checked once more after the loop, so a condition that
     * becomes true on the last pass still passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Builds the action and extra names from PlacesSyncService's canonical name and calls
     * onHandleWork directly. The sync therefore runs on the test thread, and callers query the
     * provider right after it returns with no wait.
     */
    private void syncPlaces() {
        Intent sync = new Intent(PlacesSyncService.class.getCanonicalName() + ".ACTION_SYNC_PLACES")
                .putExtra(PlacesSyncService.class.getCanonicalName() + ".EXTRA_CIRCLE_ID", circle.id);
        Robolectric.buildService(PlacesSyncService.class).create().get().onHandleWork(sync);
    }

    /**
     * startCommand hands UpdateService the all-circles intent. The circle is then polled for in
     * CirclesManager before it is made active, because PlacesActivity and the editors look for it
     * there.
     */
    private void loadCircles() throws InterruptedException {
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        waitFor(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);
    }

    @Test
    public void syncPlacesStoresTheCirclesPlaces() {
        BackendState.Place home = server.state().createPlace(circle, user.id, "Home", 37.77, -122.41, 150f);
        syncPlaces();
        try (Cursor cursor = app.getContentResolver().query(PlacesProvider.placesUri, new String[]{"place_id", "name"},
                "circle_id = ?", new String[]{circle.id}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(home.id, cursor.getString(0));
            assertEquals("Home", cursor.getString(1));
        }
    }

    /**
     * Two synced places give four adapter rows, as listed in the inline comment. The wait also
     * needs the School row to be findable by its label, because the touch is aimed at that view.
     */
    @Test
    public void thePlacesListShowsTheSyncedPlacesAndAFingerOnOneOpensIt() throws Exception {
        server.state().createPlace(circle, user.id, "Home", 37.77, -122.41, 150f);
        server.state().createPlace(circle, user.id, "School", 37.78, -122.40, 150f);
        syncPlaces();
        loadCircles();
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, PlacesActivity.createIntent(app, circle.id))
                .setup().get();
        RecyclerView list = places.findViewById(R.id.recycler_view);
        // the image header, the alert places' header and its two places
        waitFor(() -> list.getAdapter().getItemCount() == 4 && KokoSession.labelled(list, "School") != null);
        // The touch is sent to the window's decor view at the School label. Robolectric's record
        // of the next started activity shows where it led.
        KokoSession.touch(places.getWindow().getDecorView(), KokoSession.labelled(list, "School"));
        assertEquals(PlaceDetailsActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks, after layout has had time to settle, that the add button doesn't overlap the list,
     * then that a tap on it starts PlaceEditActivity.
     */
    @Test
    public void theWordedAddPlaceButtonBelowThePlacesListOpensTheNewPlaceScreen() throws Exception {
        server.state().createPlace(circle, user.id, "Home", 37.77, -122.41, 150f);
        syncPlaces();
        loadCircles();
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, PlacesActivity.createIntent(app, circle.id))
                .setup().get();
        View add = places.findViewById(R.id.add_place_button);
        KokoSession.idle(100);
        assertFalse(KokoSession.overlap(add, places.findViewById(R.id.recycler_view)));
        KokoSession.tap(add);
        assertEquals(PlaceEditActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * No sync runs here. The place can only exist on the backend because the editor's save created
     * it.
     */
    @Test
    public void savingANewPlaceAtADroppedPinCreatesItOnTheBackend() throws Exception {
        loadCircles();
        Activity map = Robolectric.buildActivity(Activity.class).setup().get();
        // startNewPlaceAtPin only records a start on the map activity. The editor is then built
        // from that recorded intent.
        PlaceEditActivity.startNewPlaceAtPin(map, 999, "School", null, circle.id, new LatLng(37.78, -122.40));
        Intent edit = shadowOf(map).getNextStartedActivity();

        PlaceEditActivity editor = Robolectric.buildActivity(PlaceEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.place_name_edit)).setText("School");
        // Save is triggered through the options menu item, not by a view tap.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        waitFor(() -> !circle.places.isEmpty());
        BackendState.Place school = circle.places.get(0);
        assertEquals("School", school.name);
        assertEquals(37.78, school.latitude, 1e-6);
        // The editor's result code 777 is awaited as well, after the place is on the backend.
        waitFor(() -> shadowOf(editor).getResultCode() == 777);
    }

    /**
     * The pin's editor opens AddressPicker through its address field. The picker's toolbar back
     * ImageButton must not overlap the search field, and touching it must finish the picker.
     */
    @Test
    public void theAddressPickersBackArrowIsNotUnderItsSearchFieldAndLeavesThePicker() throws Exception {
        loadCircles();
        Activity map = Robolectric.buildActivity(Activity.class).setup().get();
        PlaceEditActivity.startNewPlaceAtPin(map, 999, "School", null, circle.id, new LatLng(37.78, -122.40));
        PlaceEditActivity editor = Robolectric.buildActivity(PlaceEditActivity.class, shadowOf(map).getNextStartedActivity())
                .setup().get();
        KokoSession.tap(editor.findViewById(R.id.place_address_pick));

        AddressPicker picker = Robolectric.buildActivity(AddressPicker.class, shadowOf(editor).getNextStartedActivity())
                .setup().get();
        View back = KokoSession.find(picker.findViewById(R.id.toolbar), ImageButton.class);
        KokoSession.idle(100);
        assertFalse(KokoSession.overlap(back, picker.findViewById(R.id.edittext)));
        KokoSession.touch(picker.getWindow().getDecorView(), back);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void renamingAPlaceUpdatesItOnTheBackend() throws Exception {
        BackendState.Place home = server.state().createPlace(circle, user.id, "Home", 37.77, -122.41, 150f);
        loadCircles();
        // The PlaceInfo carries the backend place's id and coordinates, so the editor edits that
        // place instead of creating a new one.
        PlaceInfo info = new PlaceInfo(home.id, "l", home.id, user.id, "Home", "1 Main St", 37.77, -122.41, 150f,
                "g", null, -1, null);
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        PlaceEditActivity.startWithPlace(details, 999, info, circle.id, false);

        PlaceEditActivity editor = Robolectric.buildActivity(PlaceEditActivity.class, shadowOf(details).getNextStartedActivity())
                .setup().get();
        EditText name = editor.findViewById(R.id.place_name_edit);
        // A real touch on the name field must give it focus, and the field must not overlap the
        // radius slider.
        KokoSession.touch(editor.getWindow().getDecorView(), name);
        assertTrue(name.hasFocus());
        assertFalse(KokoSession.overlap(name, editor.findViewById(R.id.place_radius_slider)));
        KokoSession.type(name, "Grandma's");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        waitFor(() -> "Grandma's".equals(home.name));
        assertEquals(1, circle.places.size());
    }

    /** A rename that cannot reach the server leaves the back button working. */
    @Test
    public void afterASaveFailsOnTheNetworkBackLeavesTheEditor() throws Exception {
        BackendState.Place home = server.state().createPlace(circle, user.id, "Home", 37.77, -122.41, 150f);
        loadCircles();
        PlaceInfo info = new PlaceInfo(home.id, "l", home.id, user.id, "Home", "1 Main St", 37.77, -122.41, 150f,
                "g", null, -1, null);
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        PlaceEditActivity.startWithPlace(details, 999, info, circle.id, false);
        PlaceEditActivity editor = Robolectric.buildActivity(PlaceEditActivity.class, shadowOf(details).getNextStartedActivity())
                .setup().get();
        ((EditText) editor.findViewById(R.id.place_name_edit)).setText("Grandma's");

        // Closing the server before saving makes the save's request fail. The toast shows the
        // failure has been handled before back is pressed.
        server.close();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    /**
     * Deletion is confirmed through the alert dialog's positive button. The test then waits for
     * the place to leave the backend list first and the device's provider second.
     */
    @Test
    public void deletingAPlaceFromItsDetailsRemovesItEverywhere() throws Exception {
        BackendState.Place home = server.state().createPlace(circle, user.id, "Home", 37.77, -122.41, 150f);
        syncPlaces();
        loadCircles();
        PlaceInfo info = new PlaceInfo(home.id, "l", home.id, user.id, "Home", "1 Main St", 37.77, -122.41, 150f,
                "g", null, -1, null);
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class,
                PlaceDetailsActivity.createIntent(app, info, circle.id)).setup().get();

        KokoSession.idle(100);
        // The solo remove button must not overlap the add member button before it is tapped.
        assertFalse(KokoSession.overlap(details.findViewById(R.id.add_member_button), details.findViewById(R.id.button_remove_place_solo)));
        KokoSession.tap(details.findViewById(R.id.button_remove_place_solo));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> circle.places.isEmpty());
        waitFor(() -> {
            try (Cursor cursor = app.getContentResolver().query(PlacesProvider.placesUri, null, "place_id = ?",
                    new String[]{home.id}, null)) {
                return cursor.getCount() == 0;
            }
        });
    }

    @Test
    public void aFingerOnAMembersArrivesBoxInThePlaceDetailsSavesHisArrivalAlert() throws Exception {
        BackendState.Place home = server.state().createPlace(circle, user.id, "Home", 37.77, -122.41, 150f);
        // Bob joins the circle through KokoSession, so the details screen lists him in its alert
        // list.
        BackendState.Account bob = KokoSession.addMember(server, "Bob");
        loadCircles();
        PlaceInfo info = new PlaceInfo(home.id, "l", home.id, user.id, "Home", "1 Main St", 37.77, -122.41, 150f,
                "g", null, -1, null);
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class,
                PlaceDetailsActivity.createIntent(app, info, circle.id)).setup().get();
        waitFor(() -> KokoSession.labelled(details.findViewById(R.id.alert_list_view), "Bob") != null);
        // The row is the parent of Bob's label; the row's own check boxes are looked up inside it.
        View row = (View) KokoSession.labelled(details.findViewById(R.id.alert_list_view), "Bob").getParent();
        View arrives = row.findViewById(R.id.check_box_arrives);
        assertFalse(KokoSession.overlap(arrives, row.findViewById(R.id.check_box_leaves)));

        // Touching arrives alone must store one alert row for Bob and this place, with arrives 1
        // and leaves 0.
        KokoSession.touch(details.getWindow().getDecorView(), arrives);
        waitFor(() -> {
            try (Cursor cursor = app.getContentResolver().query(PlacesProvider.alertUri, null,
                    "member_id = ? AND place_id = ? AND arrives = 1 AND leaves = 0", new String[]{bob.id, home.id}, null)) {
                return cursor.getCount() == 1;
            }
        });
    }

    /**
     * With two places already in the circle, the add action shows the PremiumUpsellHookDialog
     * fragment. Its left button must start an activity whose EXTRA_FRAGMENT_CLASS names
     * PremiumUpsellFragment.
     */
    @Test
    public void learnMoreOnTheFullCirclesUpsellOpensThePremiumScreen() throws Exception {
        server.state().createPlace(circle, user.id, "Home", 37.77, -122.41, 150f);
        server.state().createPlace(circle, user.id, "School", 37.78, -122.40, 150f);
        loadCircles();
        syncPlaces();
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, PlacesActivity.createIntent(app, circle.id))
                .setup().get();
        places.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        waitFor(() -> places.getSupportFragmentManager().findFragmentByTag("PremiumUpsellHookDialog") != null);
        KokoSession.tap(places.getSupportFragmentManager().findFragmentByTag("PremiumUpsellHookDialog").getView()
                .findViewById(R.id.left_button));
        assertEquals(PremiumUpsellFragment.class.getName(),
                shadowOf(places).getNextStartedActivity().getStringExtra("EXTRA_FRAGMENT_CLASS"));
    }
}
