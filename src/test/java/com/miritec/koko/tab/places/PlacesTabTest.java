package com.miritec.koko.tab.places;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.places.PlaceCell;
import com.miritec.koko.places.edit.EditPlaceController;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Places tab lists the circle's saved places under the circle's name. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTabTest {

    @Test
    public void placesTabListsTheCirclesPlaces() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openPlacesTab(server);

            View decor = root.getWindow().getDecorView();
            assertTrue(KokoSession.texts(decor).toString(),
                    KokoSession.labelled(decor, "Home") != null && KokoSession.labelled(decor, "Family places") != null);
        }
    }

    /** Editing a place: an admin who taps a place sees its details section, with its name, on the edit screen, and can leave it unsaved. */
    @Test
    public void tappingAPlaceOpensItsDetailsForEditingAndBackLeavesItUnsaved() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openPlacesTab(server);

            // Ann is the circle's admin, so the edit screen shows the place's name cell.
            View edit = editHome(root);
            assertTrue(KokoSession.texts(edit).toString(), KokoSession.top(root) instanceof EditPlaceController
                    && KokoSession.labelled(edit, "Home") != null);

            // Renamed, then left by the toolbar's back arrow without saving: the screen closes.
            KokoSession.find(edit, EditText.class).setText("Home 2");
            KokoSession.find(KokoSession.find(edit, Toolbar.class), ImageButton.class).performClick();
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "No") != null);
            KokoSession.tap(KokoSession.labelled(root.getWindow().getDecorView(), "No"));
            SafetyTestSupport.await(() -> !(KokoSession.top(root) instanceof EditPlaceController));
            assertFalse(KokoSession.top(root) instanceof EditPlaceController);
        }
    }

    /** Deleting a place: the admin taps Delete on its edit screen and confirms; the place leaves the circle. */
    @Test
    public void deleteOnTheEditScreenRemovesThePlace() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openPlacesTab(server);
            View edit = editHome(root);
            SafetyTestSupport.await(() -> edit.findViewById(R.id.delete_button) != null);

            KokoSession.tap(edit.findViewById(R.id.delete_button));
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Yes") != null);
            KokoSession.tap(KokoSession.labelled(root.getWindow().getDecorView(), "Yes"));
            SafetyTestSupport.await(() -> server.state().circles().get(0).places.isEmpty());
        }
    }

    /** A finger on the place's name field reaches the field, not the address line (whose tap saves the place). */
    @Test
    public void aTapOnThePlaceNameReachesTheNameField() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openPlacesTab(server);
            // Sent to the edit screen itself: in tests the stand-in map's spinner and prompts lie over the window.
            View edit = editHome(root);
            EditText name = KokoSession.find(edit, EditText.class);
            KokoSession.touch(edit, name);
            assertTrue(name.isFocused());
        }
    }

    /** The edit screen's map card: map options opens its sheet, and a finger on the radius slider sets the radius that Yes saves. */
    @Test
    public void theMapCardsOptionsAndRadiusSliderCanBeTouched() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openPlacesTab(server);
            View edit = editHome(root);
            KokoSession.idle(500); // a layout pass
            // The list lay over the map card and took a finger meant for it.
            assertFalse(KokoSession.overlap(edit.findViewById(R.id.recycler_view), edit.findViewById(R.id.map_card)));
            KokoSession.touch(edit, edit.findViewById(R.id.seek_bar));
            KokoSession.tap(edit.findViewById(R.id.map_options_button));
            KokoSession.idle(500);
            // The screen's own map options sheet, added last, opens.
            assertTrue(((ViewGroup) edit).getChildAt(((ViewGroup) edit).getChildCount() - 1).findViewById(R.id.selection_view).isShown());
            KokoSession.find(KokoSession.find(edit, Toolbar.class), ImageButton.class).performClick();
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Yes") != null);
            KokoSession.tap(KokoSession.labelled(root.getWindow().getDecorView(), "Yes"));
            SafetyTestSupport.await(() -> server.state().circles().get(0).places.get(0).radius > 100);
        }
    }

    /** A finger on the toolbar's back arrow of an unchanged place leaves the edit screen, back to the tab's list. */
    @Test
    public void aFingerOnTheBackArrowLeavesTheEditScreen() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openPlacesTab(server);
            View edit = editHome(root);
            KokoSession.touch(edit, KokoSession.find(KokoSession.find(edit, Toolbar.class), ImageButton.class));
            SafetyTestSupport.await(() -> !(KokoSession.top(root) instanceof EditPlaceController));
            assertFalse(KokoSession.top(root) instanceof EditPlaceController);
            // The tab's new view gets its own list (it stayed empty: only the tab bar showed).
            SafetyTestSupport.await(() -> homeRow(root) != null);
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(), homeRow(root) != null);
        }
    }

    /** A finger on a place's name opens it (a blank button, a field and the alert icon lay over the row and took the touch). */
    @Test
    public void aFingerOnAPlacesNameOpensIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openPlacesTab(server);
            View home = KokoSession.labelled(root.getWindow().getDecorView(), "Home");
            View list = home;
            while (!(list instanceof RecyclerView)) {
                list = (View) list.getParent();
            }
            KokoSession.touch(list, home);
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof EditPlaceController);
            assertTrue(KokoSession.top(root) instanceof EditPlaceController);
        }
    }

    /** On the edit screen a finger on Bob's Arrives switch (which lay under his Leaves switch), then back, saves an alert for his arrivals. */
    @Test
    public void aFingerOnAMembersArrivesSwitchSavesHisArrivalAlert() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openPlacesTab(server, "Bob");
            View edit = editHome(root);
            RecyclerView list = edit.findViewById(R.id.recycler_view);
            SafetyTestSupport.await(() -> list.getAdapter().getItemCount() > 0);
            awaitArriveSwitch(edit, list);
            assertFalse(KokoSession.overlap(edit.findViewById(R.id.arrive_switch), edit.findViewById(R.id.leave_switch)));

            KokoSession.touch(edit, edit.findViewById(R.id.arrive_switch));
            // Back saves changed alerts without asking.
            KokoSession.find(KokoSession.find(edit, Toolbar.class), ImageButton.class).performClick();
            BackendState.Circle family = server.state().circles().get(0);
            Map<String, boolean[]> alerts = family.members.get(family.places.get(0).ownerId).placeAlerts;
            SafetyTestSupport.await(() -> !alerts.isEmpty());
            boolean[] alert = alerts.values().iterator().next();
            assertTrue(alert[0] && !alert[1]);
        }
    }

    /** A free circle at its two place alerts: Bob's Arrives switch on a third place shows the upsell, and a finger on its top closes it (a blank button with no action lay there). */
    @Test
    public void aFingerOnThePlaceAlertUpsellClosesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String bob = KokoSession.addMember(server, "Bob").id;
            BackendState.Circle family = server.state().circles().get(0);
            for (String name : new String[] {"Gym", "Work"}) {
                family.members.get(ann.id).placeAlerts.put(server.state().createPlace(family, ann.id, name, 37.7, -122.4, 100).id + "/" + bob, new boolean[] {true, false});
            }
            server.state().createPlace(family, ann.id, "Home", 37.77, -122.41, 100);
            KokoSession.flags(server, "koko");
            RootActivity root = KokoSession.launch();
            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Places").getParent()).performClick();
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Home") != null);
            // The edit screen takes the tab's count of places with alerts when a place is tapped.
            SafetyTestSupport.await(() -> showsAlerts(root, "Gym") && showsAlerts(root, "Work"));
            View edit = editHome(root);
            RecyclerView list = edit.findViewById(R.id.recycler_view);
            SafetyTestSupport.await(() -> list.getAdapter().getItemCount() > 0);
            // Each circle emission rebuilds the rows, and the adapter shows the new ones only after its background
            // diff; a finger on a row about to be replaced is lost, so a finger that brings no upsell comes again.
            for (int tries = 0; upsell(root) == null && tries < 4; tries++) {
                awaitArriveSwitch(edit, list);
                KokoSession.touch(edit, edit.findViewById(R.id.arrive_switch));
                SafetyTestSupport.await(() -> upsell(root) != null, 10000);
            }

            KokoDialog upsell = upsell(root);
            KokoSession.touch(upsell, upsell.findViewById(R.id.top_content_container));
            SafetyTestSupport.await(() -> upsell.getParent() == null);
            assertNull(upsell.getParent());
        }
    }

    /** Waits for Bob's Arrives switch; the alert rows come last, and may come after the list's first rows, so the list is scrolled to its end. */
    private static void awaitArriveSwitch(View edit, RecyclerView list) {
        SafetyTestSupport.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return edit.findViewById(R.id.arrive_switch) != null && edit.findViewById(R.id.arrive_switch).getWidth() > 0;
        });
    }

    /** Whether the Places tab shows the place's alert icon as on. */
    private static boolean showsAlerts(RootActivity root, String place) {
        PlaceCell cell = (PlaceCell) KokoSession.first(root.getWindow().getDecorView(), v -> v instanceof PlaceCell && KokoSession.labelled(v, place) != null);
        return cell != null && cell.getAlertIcon().getDrawable() != null
                && shadowOf(cell.getAlertIcon().getDrawable()).getCreatedFromResId() == R.drawable.alerts_enabled;
    }

    /** The Places tab's row of the place "Home", if it shows. */
    private static View homeRow(RootActivity root) {
        return KokoSession.first(root.getWindow().getDecorView(), v -> v instanceof PlaceCell && v.isShown() && KokoSession.labelled(v, "Home") != null);
    }

    /** The place alert upsell (not the edit screen's location-permission dialog), or null. */
    private static KokoDialog upsell(RootActivity root) {
        return (KokoDialog) KokoSession.first(root.getWindow().getDecorView(), v -> v instanceof KokoDialog && v.findViewById(R.id.empty_state_title) != null);
    }

    /** Taps the place "Home" on the Places tab; its edit screen, once it shows the place's name. */
    private static View editHome(RootActivity root) {
        KokoSession.tap(KokoSession.labelled(root.getWindow().getDecorView(), "Home"));
        SafetyTestSupport.await(() -> KokoSession.top(root) instanceof EditPlaceController
                && KokoSession.labelled(KokoSession.top(root).getView(), "Home") != null);
        return KokoSession.top(root).getView();
    }

    /** Ann, admin of a circle with a saved place "Home", opens the Places tab. */
    private static RootActivity openPlacesTab(BackendStandIn server, String... members) {
        BackendState.Account ann = SafetyTestSupport.signIn(server);
        for (String member : members) {
            KokoSession.addMember(server, member);
        }
        server.state().createPlace(server.state().circles().get(0), ann.id, "Home", 37.77, -122.41, 100);
        KokoSession.flags(server, "koko");
        RootActivity root = KokoSession.launch();
        ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Places").getParent()).performClick();
        SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Home") != null);
        return root;
    }
}
