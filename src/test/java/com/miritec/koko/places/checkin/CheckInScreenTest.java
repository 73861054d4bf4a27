/*
 * Robolectric tests open the app in check-in mode for the circle "Family", which holds a place
 * "Cafe" near a fixed location. Each test signs in, creates the place, turns the koko flag on and
 * grants location permissions. It then builds `RootActivity` from the intent that
 * `startForCheckIn` started and waits for a `CheckInController` with a view. A location is passed
 * by reflection to the interactor obtained from `CheckInSuggestionInjector`, and the tests check
 * the suggestion rows, a tap's check-in on the server, or search results after a second load.
 */
package com.miritec.koko.places.checkin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.view.View;
import android.widget.EditText;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionInjector;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Check-in (the app opened with KEY_IS_CHECK_IN, as the widget's check-in button does): picking a nearby place checks in there. */
@RunWith(RobolectricTestRunner.class)
public class CheckInScreenTest {

    @Test
    public void pickingANearbyPlaceChecksInThere() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Circle family = server.state().circles().get(0);
            // The place sits at 37.77, -122.41, close to the location fed to the suggestions
            // below.
            server.state().createPlace(family, ann.id, "Cafe", 37.77, -122.41, 100);
            // The koko flag is set on the server before launch, so the app reads it at startup.
            KokoSession.flags(server, "koko");
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

            // `startForCheckIn` only starts an activity; Robolectric records the intent, and the
            // next line picks it up.
            RootActivity.startForCheckIn(app, family.id);
            // The activity is built from the recorded intent so it receives the check-in extras,
            // and `setup()` runs it to the resumed state.
            RootActivity root = Robolectric.buildActivity(RootActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // Both conditions are needed: the controller can be on top before its view is
            // attached.
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof CheckInController && KokoSession.top(root).getView() != null);

            // No Play services here: hand the suggestions the device's last location, as the fused client's listener does.
            Location here = new Location("fused");
            // 37.7701, -122.4101 lies 0.0001 degrees from the Cafe in each axis, about ten metres,
            // so the Cafe counts as nearby.
            here.setLatitude(37.7701);
            here.setLongitude(-122.4101);
            // `updateLocation` is not public, so Robolectric's `ReflectionHelpers` calls it with
            // the `Location` as its single argument.
            ReflectionHelpers.callInstanceMethod(new CheckInSuggestionInjector((AppComponent) app).getScreen().getInteractor2(),
                    "updateLocation", ClassParameter.from(Location.class, here));
            // The Cafe's row shows only after the nearby load for this location has finished.
            SafetyTestSupport.await(() -> KokoSession.labelled(KokoSession.top(root).getView(), "Cafe") != null);

            View row = KokoSession.labelled(KokoSession.top(root).getView(), "Cafe");
            // A tap on the row picks the place; the check-in is written to the server
            // asynchronously.
            KokoSession.tap(row);
            SafetyTestSupport.await(() -> !family.checkIns.isEmpty());

            assertEquals(KokoSession.texts(root.getWindow().getDecorView()).toString(), 1, family.checkIns.size());
            // The check-in's `placeId` is resolved through the circle, so this checks that the
            // check-in points at the Cafe itself.
            assertEquals("Cafe", family.place(family.checkIns.get(0).placeId()).name);
        }
    }

    /** A second nearby load (a later location, as when the screen starts again) leaves each place once in the search results. */
    @Test
    public void searchingAfterASecondNearbyLoadShowsEachPlaceOnce() throws Exception {
        // The second test repeats the first test's setup up to the first load.
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Circle family = server.state().circles().get(0);
            server.state().createPlace(family, ann.id, "Cafe", 37.77, -122.41, 100);
            KokoSession.flags(server, "koko");
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

            RootActivity.startForCheckIn(app, family.id);
            RootActivity root = Robolectric.buildActivity(RootActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof CheckInController && KokoSession.top(root).getView() != null);

            Location here = new Location("fused");
            here.setLatitude(37.7701);
            here.setLongitude(-122.4101);
            // The interactor is kept in a local so that both location updates go to the same
            // object.
            Object suggestions = new CheckInSuggestionInjector((AppComponent) app).getScreen().getInteractor2();
            ReflectionHelpers.callInstanceMethod(suggestions, "updateLocation", ClassParameter.from(Location.class, here));
            SafetyTestSupport.await(() -> KokoSession.labelled(KokoSession.top(root).getView(), "Cafe") != null);
            // A place added meanwhile shows when the second load has arrived.
            server.state().createPlace(family, ann.id, "Bakery", 37.7702, -122.4102, 100);
            ReflectionHelpers.callInstanceMethod(suggestions, "updateLocation", ClassParameter.from(Location.class, here));
            SafetyTestSupport.await(() -> KokoSession.labelled(KokoSession.top(root).getView(), "Bakery") != null);

            View screen = KokoSession.top(root).getView();
            // "Caf" matches the Cafe and not the Bakery, so the search narrows the list.
            KokoSession.type(KokoSession.find(screen, EditText.class), "Caf");
            // The Bakery's row going away shows that the filter has been applied.
            SafetyTestSupport.await(() -> KokoSession.labelled(screen, "Bakery") == null);
            // The extra idle lets any late update settle before the texts are read.
            KokoSession.idle(500);

            List<String> texts = KokoSession.texts(screen);
            // If the second load had added the Cafe again, "Cafe" would appear twice here instead
            // of once.
            assertEquals(texts.toString(), 1, Collections.frequency(texts, "Cafe"));
        }
    }
}
