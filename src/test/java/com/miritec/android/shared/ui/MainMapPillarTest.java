package com.miritec.android.shared.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.google.firebase.messaging.RemoteMessage;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.L360FirebaseMessagingService;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.map.MainMapManager;
import com.miritec.android.map.base.MapFragment2;
import com.miritec.android.map.pillar.AddPlacePillarView;
import com.miritec.android.map.pillar.ProfilePanelLayout;
import com.miritec.android.map.profile_v2.detail_2_0.TransitDetailActivity;
import com.miritec.android.places.PlaceEditActivity;
import com.miritec.android.shared.base.LauncherActivity;
import com.miritec.android.shared.views.StatusAvatarView;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The map screen without the Koko screens: the member list over the map, and the selected member's profile panel. */
@RunWith(RobolectricTestRunner.class)
public class MainMapPillarTest {

    /** The open map screen, which closes after the test as on a device (so that no later circle update lays it out). */
    private ActivityController<MainMapActivity> screen;

    @After
    public void closeTheMap() {
        screen.pause().stop().destroy();
    }

    /**
     * The family card lists the members with their status; a tap on Bob opens his profile with his card and his day's
     * timeline, in which a tap on the drive opens it; Back brings the list back, whose add-place card opens place adding;
     * a push about Bob opens the map with his profile.
     */
    @Test
    public void theMemberListOpensAMembersProfileWithTheirHistory() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            BackendState.Account bob = seedCircle(server);
            MainMapActivity map = launch();
            View pillar = map.findViewById(R.id.pillar_panel);
            SafetyTestSupport.await(() -> KokoSession.labelled(pillar, "Cy") != null);
            assertTrue(KokoSession.texts(pillar).toString(), KokoSession.texts(pillar).containsAll(
                    Arrays.asList("Ann", "Bob", "Cy", map.getString(R.string.unknown_address))));

            KokoSession.touch(map.getWindow().getDecorView(), KokoSession.labelled(pillar, "Bob"));
            View profile = map.findViewById(R.id.profileV2_recycler_view);
            SafetyTestSupport.await(() -> KokoSession.labelled(profile, "7 mile trip") != null);
            assertEquals(bob.id, MainMapManager.getSelectedMemberId());
            assertEquals(View.GONE, pillar.getVisibility());
            // Bob's card, and his day: the drive and the stay at Home before it.
            assertEquals(bob.id, KokoSession.find(profile, StatusAvatarView.class).getFamilyMember().getId());
            assertTrue(map.findViewById(R.id.history_map_button).isShown());
            // The panel rests low over the map and leaves the map above it to a finger, which drags the panel up to the
            // drive; a tap on the drive opens it.
            long now = SystemClock.uptimeMillis();
            assertFalse(map.findViewById(R.id.profile_panel).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0)));
            drag(map, profile, profile.getY() + 20, 20);
            View drive = KokoSession.labelled(profile, "7 mile trip");
            assertTrue("the drive is off screen", drive.getGlobalVisibleRect(new Rect()));
            KokoSession.tap(drive);
            assertEquals(TransitDetailActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
            // Further down the day, the stay at Home before the drive.
            RecyclerView timeline = (RecyclerView) profile;
            timeline.scrollToPosition(timeline.getAdapter().getItemCount() - 1);
            KokoSession.idle(100);
            assertTrue(KokoSession.texts(profile).toString(), KokoSession.texts(profile).contains("At Home"));

            // Back rests the panel, and then clears the selection: the member list returns.
            map.onBackPressed();
            map.onBackPressed();
            SafetyTestSupport.await(() -> pillar.getVisibility() == View.VISIBLE);
            assertNull(MainMapManager.getSelectedMemberId());
            assertEquals(View.VISIBLE, pillar.getVisibility());

            // Down the list, below the family card, the add-place card opens place adding.
            RecyclerView cards = (RecyclerView) pillar;
            for (int i = 0; i < cards.getAdapter().getItemCount() && KokoSession.find(pillar, AddPlacePillarView.class) == null; i++) {
                cards.scrollToPosition(i);
                KokoSession.idle(100);
            }
            KokoSession.tap(KokoSession.find(pillar, AddPlacePillarView.class).findViewById(R.id.button_view));
            assertEquals(PlaceEditActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

            // A push about Bob; its tap opens the map anew, with Bob's profile.
            closeTheMap();
            String circleId = server.state().circles().get(0).id;
            Robolectric.buildService(L360FirebaseMessagingService.class).create().get().onMessageReceived(
                    new RemoteMessage.Builder("sender@fcm.example").addData("t", "zi").addData("m", "See where Bob is")
                            .addData("u", bob.id).addData("c", circleId).build());
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            SafetyTestSupport.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
            Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
            screen = Robolectric.buildActivity(MainMapActivity.class, tap).setup().windowFocusChanged(true);
            MainMapActivity opened = screen.get();
            View bobsProfile = opened.findViewById(R.id.profileV2_recycler_view);
            SafetyTestSupport.await(() -> KokoSession.labelled(bobsProfile, "7 mile trip") != null);
            assertEquals(bob.id, MainMapManager.getSelectedMemberId());
            assertTrue(bobsProfile.isShown());
            assertEquals(View.GONE, opened.findViewById(R.id.pillar_panel).getVisibility());
        }
    }

    /**
     * Back with a member selected rests an expanded panel, then clears the selection, which brings the list back; with
     * nothing selected it leaves the map. A member not shown on the map has the expanded panel, which Back closes.
     */
    @Test
    public void backRestsTheExpandedProfileThenClearsTheSelection() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account bob = seedCircle(server);
            MainMapActivity map = launch();
            ProfilePanelLayout panel = map.findViewById(R.id.profile_panel);
            View pillar = map.findViewById(R.id.pillar_panel);

            MainMapManager.selectMember(map, bob.id, true);
            SafetyTestSupport.await(() -> pillar.getVisibility() == View.GONE);
            panel.showExpanded();
            map.onBackPressed();
            assertEquals(bob.id, MainMapManager.getSelectedMemberId());
            assertTrue(!panel.isExpanded() && map.findViewById(R.id.profileV2_recycler_view).isShown());
            map.onBackPressed();
            SafetyTestSupport.await(() -> pillar.getVisibility() == View.VISIBLE);
            assertNull(MainMapManager.getSelectedMemberId());
            assertTrue(!map.findViewById(R.id.profileV2_recycler_view).isShown() && pillar.isShown());

            // Dee has shared no location: her profile opens expanded, and Back closes it.
            BackendState.Account dee = server.state().createAccount("Dee", "Lee", "dee@mail.example", "4155550133", "1", "secret4");
            server.state().circles().get(0).addMember(dee.id, false);
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getActiveFamilyMember(dee.id) != null);
            MainMapManager.selectMember(map, dee.id, true);
            SafetyTestSupport.await(panel::isExpanded);
            map.onBackPressed();
            assertNull(MainMapManager.getSelectedMemberId());

            map.onBackPressed();
            assertTrue(map.isFinishing());
        }
    }

    /** The map screen turned while the Play Services error dialog shows comes back with the dialog showing. */
    @Test
    public void thePlayServicesDialogShowsAgainAfterTheMapIsTurned() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            seedCircle(server);
            launch();
            assertNotNull(playServicesDialog());
            screen.recreate();
            View pillar = screen.get().findViewById(R.id.pillar_panel);
            SafetyTestSupport.await(() -> KokoSession.labelled(pillar, "Cy") != null);
            DialogFragment dialog = playServicesDialog();
            assertTrue(dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing());
        }
    }

    private DialogFragment playServicesDialog() {
        return (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag(MapFragment2.PlayServicesErrorDialog.TAG_PLAY_SERVICES_ERROR);
    }

    /** Ann with Bob and Cy in her circle, its place Home, and Bob's day: a stay at Home, a drive, a stay since. */
    private static BackendState.Account seedCircle(BackendStandIn server) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BackendState.Account ann = SafetyTestSupport.signIn(server);
        BackendState.Account bob = KokoSession.addMember(server, "Bob");
        BackendState.Circle circle = server.state().circles().get(0);
        BackendState.Account cy = server.state().createAccount("Cy", "Lee", "cy@mail.example", "4155550122", "1", "secret3");
        circle.addMember(cy.id, false);
        server.state().createPlace(circle, ann.id, "Home", 37.5, -122.25, 100f);
        long end = System.currentTimeMillis() / 1000 - 600;
        BackendState.Trip drive = server.state().createTrip(bob, end - 900, end, 37.5, -122.25, 37.6, -122.3);
        server.state().recordLocation(bob, 37.5, -122.25, 20f, end - 3600);
        BackendState.Location start = server.state().recordLocation(bob, 37.52, -122.26, 20f, end - 900);
        BackendState.Location way = server.state().recordLocation(bob, 37.58, -122.29, 20f, end - 300);
        start.inTransit = way.inTransit = true;
        start.tripId = way.tripId = drive.id;
        server.state().recordLocation(bob, 37.6, -122.3, 20f, end);
        server.state().recordLocation(ann, 37.5, -122.25, 20f);
        server.state().recordLocation(cy, 37.7, -122.4, 20f);
        // The circles as a sign-in leaves them.
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        return bob;
    }

    /** The app's start for the signed-in user (the Koko flag off), which opens the map screen, focused as a device's is. */
    private MainMapActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(MainMapActivity.class, next).setup().windowFocusChanged(true);
        return screen.get();
    }

    /** A finger's drag from one height of the map screen to another, in steps, through the window. */
    private static void drag(MainMapActivity map, View on, float fromY, float toY) {
        KokoSession.idle(100);
        View screen = map.getWindow().getDecorView();
        int[] at = new int[2];
        ((View) on.getParent()).getLocationInWindow(at);
        float x = at[0] + on.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, at[1] + fromY, 0));
        for (int i = 1; i <= 10; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x,
                    at[1] + fromY + (toY - fromY) * i / 10, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, at[1] + toY, 0));
        KokoSession.idle(100);
    }
}
