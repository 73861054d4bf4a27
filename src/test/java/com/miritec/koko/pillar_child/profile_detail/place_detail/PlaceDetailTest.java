package com.miritec.koko.pillar_child.profile_detail.place_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.miritec.android.history.adapter.cards.KnownPlaceCard;
import com.miritec.android.history.adapter.cards.UnknownPlaceCard;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.map_options.MapOptionsView;
import com.miritec.koko.circleswitcher.CircleSwitcherView;
import com.miritec.koko.pillardi.PillarView2;
import com.miritec.koko.places.add.naming.PlaceNameView;
import com.miritec.koko.plus.PlusView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob's profile timeline lists his stay at School; tapping the stay opens its place detail, naming the place. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {

    @Test
    public void tappingAStayInTheTimelineOpensThePlaceDetail() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openBobsStayAtSchool(server);

            SafetyTestSupport.await(() -> KokoSession.top(root).getView() instanceof PlaceDetailView
                    && KokoSession.labelled(KokoSession.top(root).getView(), "At School") != null);
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    KokoSession.top(root) instanceof PlaceDetailController);
            View detail = KokoSession.top(root).getView();
            assertNotNull(KokoSession.texts(detail).toString(), KokoSession.labelled(detail, "At School"));
            assertNotNull(KokoSession.texts(detail).toString(), KokoSession.labelled(detail, "Location detail"));
            // The card's time range: the stay was drawn in full, marker and all.
            assertFalse(((TextView) detail.findViewById(R.id.event_time_tv)).getText().toString().isEmpty());
            // The place and its time range lie apart on the card, so both can be read.
            KokoSession.idle(100); // a layout pass
            assertFalse(KokoSession.overlap(detail.findViewById(R.id.at_place_tv), detail.findViewById(R.id.event_time_tv)));
            // Its map options button opens the map options sheet.
            KokoSession.tap(detail.findViewById(R.id.map_options_button));
            KokoSession.idle(500);
            assertNotNull(KokoSession.find(detail, MapOptionsView.class));
        }
    }

    @Test
    public void backFromThePlaceDetailShowsThePillarAgain() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openBobsStayAtSchool(server);
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof PlaceDetailController);

            // The first Back closes the location dialog, the second the place detail.
            root.onBackPressed();
            KokoSession.idle(500);
            root.onBackPressed();
            SafetyTestSupport.await(() -> !(KokoSession.top(root) instanceof PlaceDetailController));

            // The pillar shows again under the map, with Bob in it.
            SafetyTestSupport.await(() -> {
                PillarView2 pillar = KokoSession.find(root.getWindow().getDecorView(), PillarView2.class);
                return pillar != null && pillar.isShown() && KokoSession.labelled(pillar, "Bob") != null;
            }, 10000);
            PillarView2 pillar = KokoSession.find(root.getWindow().getDecorView(), PillarView2.class);
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    pillar.isShown() && KokoSession.labelled(pillar, "Bob") != null);

            // The tab bar shows its overlays once (one circle bar, one plus screen), and the circle bar opens its list.
            View decor = root.getWindow().getDecorView();
            assertEquals(1, count(decor, CircleSwitcherView.class));
            assertEquals(1, count(decor, PlusView.class));
            CircleSwitcherView switcher = KokoSession.find(decor, CircleSwitcherView.class);
            switcher.findViewById(R.id.collapsed_view).performClick();
            KokoSession.idle(500);
            assertEquals(View.VISIBLE, switcher.findViewById(R.id.selection_view).getVisibility());
        }
    }

    /** Bob's stay away from the circle's places shows as an unknown place: a finger on its Add place name opens the naming screen. */
    @Test
    public void aFingerOnAnUnknownStaysAddPlaceNameOpensTheNamingScreen() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            long now = System.currentTimeMillis() / 1000;
            server.state().recordLocation(bob, 37.7549, -122.4494, 10, now - 7200);
            server.state().recordLocation(bob, 37.7549, -122.4494, 10, now - 3600);
            server.state().recordLocation(bob, 37.7849, -122.4094, 10, now);
            server.state().recordLocation(ann, 37.7749, -122.4194, 10);
            KokoSession.flags(server, "koko");
            RootActivity root = KokoSession.launch();
            KokoSession.openProfile(root, "Bob");
            SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), UnknownPlaceCard.UnknownPlaceCardView.class) != null, 30000);
            View card = KokoSession.find(root.getWindow().getDecorView(), UnknownPlaceCard.UnknownPlaceCardView.class);
            View add = card.findViewById(R.id.add_place_name_btn);
            assertFalse(KokoSession.overlap(add, card.findViewById(R.id.near_address_tv)));
            KokoSession.tap(add);
            SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), PlaceNameView.class) != null);
            assertNotNull(KokoSession.find(root.getWindow().getDecorView(), PlaceNameView.class));
        }
    }

    /** Bob stayed at School for an hour two hours ago and is elsewhere now; Ann opens his profile and taps the stay. */
    private static RootActivity openBobsStayAtSchool(BackendStandIn server) throws Exception {
        BackendState.Account ann = SafetyTestSupport.signIn(server);
        BackendState.Account bob = KokoSession.addMember(server, "Bob");
        server.state().createPlace(server.state().circles().get(0), ann.id, "School", 37.7849, -122.4094, 100);
        long now = System.currentTimeMillis() / 1000;
        server.state().recordLocation(bob, 37.7849, -122.4094, 10, now - 7200);
        server.state().recordLocation(bob, 37.7849, -122.4094, 10, now - 3600);
        server.state().recordLocation(bob, 37.7549, -122.4494, 10, now);
        server.state().recordLocation(ann, 37.7749, -122.4194, 10);
        KokoSession.flags(server, "koko");
        RootActivity root = KokoSession.launch();
        KokoSession.openProfile(root, "Bob");
        SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "At School") != null, 30000);
        View card = KokoSession.labelled(root.getWindow().getDecorView(), "At School");
        assertNotNull(KokoSession.texts(root.getWindow().getDecorView()).toString(), card);
        // The timeline card's place and time range lie apart, so both can be read.
        View stay = KokoSession.find(root.getWindow().getDecorView(), KnownPlaceCard.KnownPlaceCardView.class);
        assertFalse(KokoSession.overlap(stay.findViewById(R.id.at_place_tv), stay.findViewById(R.id.event_time_tv)));
        KokoSession.tap(card);
        return root;
    }

    private static int count(View view, Class<?> type) {
        int found = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found += count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return found;
    }
}
