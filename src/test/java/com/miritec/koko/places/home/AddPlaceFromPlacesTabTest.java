/*
 * Robolectric tests drive the Places tab against a `BackendStandIn` server. Two tests follow the
 * add path: open the Places tab, press the add button on the "Family places" header, choose locate
 * on map and report a ready map resting at 37.7793, -122.4193. They then press Next, type
 * "Climbing Gym" a key at a time and confirm with Done, and check that the first circle holds
 * exactly one such place. A third test turns the `placeSuggestions` flag on and removes a
 * suggestion row through its confirmation dialog.
 */
package com.miritec.koko.places.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.places.PlaceSuggestionCell;
import com.miritec.koko.places.add.AddPlaceController;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapController;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Places tab's add button: locate the spot on the map, type "Climbing Gym" and confirm it, and the circle has the new place. */
@RunWith(RobolectricTestRunner.class)
public class AddPlaceFromPlacesTabTest {

    @Test
    public void addingAPlaceFromThePlacesTabCreatesItInTheCircle() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            // The Places label's parent view, not the label itself, is clicked, as it is the view
            // that handles the tab click.
            RootActivity root = KokoSession.launchWithLocation(server);
            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Places").getParent()).performClick();
            // The header's label shows that the Places list has loaded.
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Family places") != null);

            // The add button of the list's "Family places" header, beside the header's words (it lay over them), pressed by a finger.
            View header = (View) KokoSession.labelled(root.getWindow().getDecorView(), "Family places").getParent();
            KokoSession.idle(100); // a layout pass
            // The add button must not overlap the circle name in the header.
            assertFalse(KokoSession.overlap(header.findViewById(R.id.circle_name), header.findViewById(R.id.add)));
            // The touch is given the header's parent along with the add button, so it is delivered
            // through touch handling rather than `performClick`.
            KokoSession.touch((View) header.getParent(), header.findViewById(R.id.add));
            // Each screen change is awaited on both the controller type and an attached view
            // before the test touches that view.
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof AddPlaceController && KokoSession.top(root).getView() != null);
            KokoSession.top(root).getView().findViewById(R.id.locate_on_map_cell).performClick();
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof LocateOnMapController && KokoSession.top(root).getView() != null);

            // The map SDK needs Play services, which the host lacks: the test reports the map ready and the
            // camera at rest over the spot the user panned to, as the SDK would, then the user taps Next.
            LocateOnMapView map = (LocateOnMapView) KokoSession.top(root).getView();
            // `KokoSession.mapDelegate` supplies an `IGoogleMapDelegate` whose camera sits at the
            // given spot and zoom 15, and `GoogleMap` wraps it as the map SDK would.
            map.onMapReady(new GoogleMap((IGoogleMapDelegate) KokoSession.mapDelegate(
                    IGoogleMapDelegate.class, CameraPosition.fromLatLngZoom(new LatLng(37.7793, -122.4193), 15f))));
            // Reporting the camera at rest lets the view take the camera's position as the chosen
            // spot.
            map.onCameraIdle();
            KokoSession.idle(500); // a layout pass
            // Opening the map options sheet here checks that the selection marker stays shown over
            // the map.
            KokoSession.tap(map.findViewById(R.id.map_options_button));
            KokoSession.idle(500);
            assertTrue(map.findViewById(R.id.selection_view).isShown());
            // Next moves on to the naming screen for the chosen spot.
            KokoSession.tap(map.findViewById(R.id.next_button));

            // A one-element array lets the await condition store the field it finds.
            EditText[] name = new EditText[1];
            // The assignment inside the condition keeps the first `EditText` found once the naming
            // screen is on top.
            SafetyTestSupport.await(() -> (name[0] = KokoSession.find(KokoSession.top(root).getView(), EditText.class)) != null);
            KokoSession.idle(500);
            // Typed a key at a time (the first key saved the place), then confirmed with the keyboard's Done.
            for (char key : "Climbing Gym".toCharArray()) {
                // Each character is appended and the looper idles 50 ms, so every key is handled
                // as its own edit.
                name[0].append(String.valueOf(key));
                KokoSession.idle(50);
            }
            // Done is sent straight to the field as the keyboard would send it.
            name[0].onEditorAction(EditorInfo.IME_ACTION_DONE);

            BackendState.Circle circle = server.state().circles().get(0);
            SafetyTestSupport.await(() -> !circle.places.isEmpty());
            // Exactly one place proves the per-key edits and Done did not create a second place.
            // The message lists the screen's texts if this fails.
            assertEquals(KokoSession.texts(root.getWindow().getDecorView()).toString(), 1, circle.places.size());
            assertEquals("Climbing Gym", circle.places.get(0).name);
            // The latitude must be within 1e-6 of the map camera's 37.7793, and the message shows
            // the value actually saved.
            assertTrue(String.valueOf(circle.places.get(0).latitude), Math.abs(circle.places.get(0).latitude - 37.7793) < 1e-6);
        }
    }

    @Test
    public void removingASuggestionFromThePlacesTabDropsItsRow() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            // The `placeSuggestions` flag is set on the server before launch so the Places tab
            // shows suggestion rows.
            server.state().setFeatureFlag("placeSuggestions", null, 1);
            RootActivity root = KokoSession.launchWithLocation(server);
            View screen = root.getWindow().getDecorView();
            ((View) KokoSession.labelled(screen, "Places").getParent()).performClick();
            // The first `PlaceSuggestionCell` in the window is the row that is removed.
            SafetyTestSupport.await(() -> KokoSession.find(screen, PlaceSuggestionCell.class) != null);
            KokoSession.idle(500); // a layout pass
            PlaceSuggestionCell row = KokoSession.find(screen, PlaceSuggestionCell.class);
            // The name is read before removal, since the row is gone afterwards.
            String name = row.getPlaceName();
            // The remove icon must not cover the place name.
            assertFalse(KokoSession.overlap(row.getRemoveIcon(), row.findViewById(R.id.place_name)));

            // The latest dialog before the tap is kept, so the await below can tell when a new
            // dialog has appeared.
            android.app.AlertDialog playServicesDialog = ShadowAlertDialog.getLatestAlertDialog();
            KokoSession.tap(row.getRemoveIcon());
            // The tap reaches the confirmation on a later pass of the main looper.
            SafetyTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != playServicesDialog);
            // The positive button confirms the removal.
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // The row is judged gone once no view in the window carries its name.
            SafetyTestSupport.await(() -> KokoSession.labelled(screen, name) == null);
            assertTrue(name, KokoSession.labelled(screen, name) == null);
        }
    }

    /**
     * This test follows the same path as the first, but presses Done before any key is typed.
     */
    @Test
    public void aDonePressedBeforeTypingDoesNotSaveThePlaceUnderItsFirstKey() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = KokoSession.launchWithLocation(server);
            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Places").getParent()).performClick();
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Family places") != null);
            View header = (View) KokoSession.labelled(root.getWindow().getDecorView(), "Family places").getParent();
            KokoSession.idle(100); // a layout pass
            KokoSession.touch((View) header.getParent(), header.findViewById(R.id.add));
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof AddPlaceController && KokoSession.top(root).getView() != null);
            KokoSession.top(root).getView().findViewById(R.id.locate_on_map_cell).performClick();
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof LocateOnMapController && KokoSession.top(root).getView() != null);
            LocateOnMapView map = (LocateOnMapView) KokoSession.top(root).getView();
            map.onMapReady(new GoogleMap((IGoogleMapDelegate) KokoSession.mapDelegate(
                    IGoogleMapDelegate.class, CameraPosition.fromLatLngZoom(new LatLng(37.7793, -122.4193), 15f))));
            map.onCameraIdle();
            KokoSession.idle(500); // a layout pass
            KokoSession.tap(map.findViewById(R.id.next_button));

            EditText[] name = new EditText[1];
            SafetyTestSupport.await(() -> (name[0] = KokoSession.find(KokoSession.top(root).getView(), EditText.class)) != null);
            KokoSession.idle(500);
            // The keyboard's Done pressed on the still empty field, then the name typed and confirmed.
            name[0].onEditorAction(EditorInfo.IME_ACTION_DONE);
            // The short idle lets the early Done be handled before typing starts.
            KokoSession.idle(50);
            for (char key : "Climbing Gym".toCharArray()) {
                name[0].append(String.valueOf(key));
                KokoSession.idle(50);
            }
            name[0].onEditorAction(EditorInfo.IME_ACTION_DONE);

            BackendState.Circle circle = server.state().circles().get(0);
            SafetyTestSupport.await(() -> !circle.places.isEmpty());
            // An extra idle after the first place arrives gives any second save time to reach the
            // server, so the count below would catch it.
            KokoSession.idle(500);
            // One place, named in full, shows that the early Done saved nothing and the later Done
            // saved the whole name.
            assertEquals(1, circle.places.size());
            assertEquals("Climbing Gym", circle.places.get(0).name);
        }
    }
}
