/*
 * Robolectric tests drive the admin map tour's add-home step against a `BackendStandIn` server.
 * Each test starts its own server, and try-with-resources closes it at the end. Each test first
 * calls `openAddHome`, which launches the app with a location, subscribes to the logged-in
 * interactor's workflow chain down to the places-home step, taps "Add home" and waits for the Save
 * screen. The tests then act on that screen and check the server state: the first circle's places,
 * or a sheet in the view tree.
 */
package com.miritec.koko.places.add_home_fue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.map_options.MapOptionsView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.tabbar.workflow.TabBarNavigator;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The admin map tour's "Add home" step: confirming the home screen creates the Home place in the circle. */
@RunWith(RobolectricTestRunner.class)
public class AddHomeFueTest {

    @Test
    public void confirmingTheHomeStepCreatesTheHomePlace() throws Exception {
        // The server is started per test, so `circles().get(0)` below is the circle created for
        // this run.
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openAddHome(server);
            // Saving is asynchronous: the place reaches the server some passes of the main looper
            // later, hence the await that follows.
            KokoSession.labelled(root.getWindow().getDecorView(), "Save").performClick();

            BackendState.Circle circle = server.state().circles().get(0);
            // `await` stops after its time limit without failing, so a place that never arrives
            // surfaces as the size assertion failing, with the screen's texts as the message.
            SafetyTestSupport.await(() -> !circle.places.isEmpty());
            assertEquals(KokoSession.texts(root.getWindow().getDecorView()).toString(), 1, circle.places.size());
            // No name is typed in this test, so "Home" comes from the add-home step itself.
            assertEquals("Home", circle.places.get(0).name);
        }
    }

    @Test
    public void theMapOptionsButtonOpensTheOptionsSheet() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            // The view is looked up once and reused, so the tap and the later search both work
            // within the add-home screen's own view tree.
            AddHomeFueView home = KokoSession.find(openAddHome(server).getWindow().getDecorView(), AddHomeFueView.class);
            KokoSession.tap(home.findViewById(R.id.map_options_button));
            KokoSession.idle(500); // the looper runs on as on a device, where ButterKnife's tap debounce re-arms
            // The options sheet is searched for inside the add-home view, so a sheet shown
            // elsewhere would not satisfy this.
            assertNotNull(KokoSession.find(home, MapOptionsView.class));
        }
    }

    @Test
    public void theLocateMeButtonPutsTheHomeWhereThePhoneIs() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openAddHome(server);
            // Only the latitude is set, so the longitude stays at the `Location` default; the test
            // checks the latitude alone.
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(37.7749);
            // Robolectric's shadow of the system `LocationManager` reports this as the last known
            // GPS fix, which the locate-me button reads.
            shadowOf((LocationManager) root.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            AddHomeFueView home = KokoSession.find(root.getWindow().getDecorView(), AddHomeFueView.class);
            // Both overlap checks guard the layout: the name field must sit clear of the address
            // text and of the toolbar.
            assertFalse(KokoSession.overlap(home.findViewById(R.id.edit_place_name_edit_text), home.findViewById(R.id.edit_place_address_text_view)));
            assertFalse(KokoSession.overlap(home.findViewById(R.id.edit_place_name_edit_text), home.findViewById(R.id.view_toolbar)));
            assertNotNull("the home's radius shows around its pin", home.findViewById(R.id.place_radius).getBackground());
            // `touch` is given the add-home view as well as the button, rather than calling
            // `performClick`, so the tap goes through touch handling.
            KokoSession.touch(home, home.findViewById(R.id.current_user_location_button));
            KokoSession.idle(500);
            KokoSession.labelled(root.getWindow().getDecorView(), "Save").performClick();

            BackendState.Circle circle = server.state().circles().get(0);
            SafetyTestSupport.await(() -> !circle.places.isEmpty());
            // A tolerance of 1e-4 degrees accepts 37.7749 give or take about eleven metres of
            // latitude.
            assertEquals(37.7749, circle.places.get(0).latitude, 1e-4);
        }
    }

    /** Opens the add-home step as the logged-in interactor does, once the screen has read the active circle. */
    private static RootActivity openAddHome(BackendStandIn server) throws Exception {
        // The app is launched through `KokoSession` with a location available, before the workflow
        // below is subscribed.
        RootActivity root = KokoSession.launchWithLocation(server);

        // The add-home part of RootTabsWorkflow.create, run by the logged-in interactor (the app's WorkflowRouter).
        TabBarNavigator[] tab = new TabBarNavigator[1];
        // A one-element array lets the first lambda hand its `TabBarNavigator` to the third, since
        // lambdas may only capture effectively final locals. `values().test()` subscribes and
        // keeps any error for the later check.
        TestObserver<?> workflow = root.getRootController().getLoggedInInteractor().getRootWorkflow()
                .flatMap((__, t) -> { tab[0] = t; return t.backWorkflow(); })
                .flatMap((__, t) -> t.placesHomeWorkflow())
                .flatMap((__, t) -> t.collectItems(tab[0]))
                .values().test();

        // The label appears only once the workflow has reached the places-home step.
        SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Add home") != null);
        KokoSession.labelled(root.getWindow().getDecorView(), "Add home").performClick();
        // This checks only errors raised up to this point; the subscription stays live while the
        // test goes on.
        workflow.assertNoErrors();
        // Save is the add-home screen's confirm label, so its presence means the screen has
        // opened.
        SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Save") != null);
        KokoSession.idle(1500); // the screen reads the active circle, which the new place goes to
        return root;
    }
}
