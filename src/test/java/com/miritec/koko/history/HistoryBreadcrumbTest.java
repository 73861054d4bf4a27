package com.miritec.koko.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.history.button.LaunchHistoryView;
import com.miritec.koko.map_options.MapOptionsView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** The widget's "History" (KEY_IS_VIEW_USER_HISTORY) opens Bob's breadcrumbs for today, loaded from the backend. */
@RunWith(RobolectricTestRunner.class)
public class HistoryBreadcrumbTest {

    // The map SDK needs Play services, which the host lacks: its creator is a stand-in whose map views
    // report a map at once, as the SDK would once loaded (the SDK keeps the creator it loaded in zzbz).
    @Before
    public void standInForTheMapSdk() {
        ReflectionHelpers.setStaticField(zzbz.class, "zzcl",
                KokoSession.mapDelegate(zze.class, CameraPosition.fromLatLngZoom(new LatLng(37.78, -122.42), 15f)));
    }

    // The SDK keeps what it loaded in statics, which outlive a test in the shared sandbox.
    @After
    public void clearTheMapSdk() {
        ReflectionHelpers.setStaticField(zzbz.class, "zzcl", null);
        ReflectionHelpers.setStaticField(MapsInitializer.class, "zzbm", false);
        ReflectionHelpers.setStaticField(BitmapDescriptorFactory.class, "zzcm", null);
        ReflectionHelpers.setStaticField(CameraUpdateFactory.class, "zzf", null);
    }

    @Test
    public void viewingAMembersHistoryShowsTodaysBreadcrumbsAndItsBackArrowLeaves() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            long now = System.currentTimeMillis() / 1000;
            server.state().recordLocation(bob, 37.77, -122.41, 20f, now - 120);
            server.state().recordLocation(bob, 37.80, -122.44, 20f, now - 60);
            KokoSession.flags(server, "koko");
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            RootActivity root = KokoSession.launch();

            openHistory(root, server, bob);
            SafetyTestSupport.await(() -> KokoSession.top(root).getView() instanceof HistoryBreadcrumbView
                    && ((SeekBar) KokoSession.top(root).getView().findViewById(R.id.period_selector)).getMax() == 1);

            // Bob's two stays today: the breadcrumb slider steps from one to the other, and no empty state shows.
            View history = KokoSession.top(root).getView();
            SeekBar breadcrumbs = history.findViewById(R.id.period_selector);
            String seen = KokoSession.texts(history).toString();
            assertEquals(seen, 1, breadcrumbs.getMax());
            assertEquals(seen, View.VISIBLE, breadcrumbs.getVisibility());
            assertEquals(seen, View.GONE, history.findViewById(R.id.empty_state).getVisibility());
            assertFalse(seen, history.findViewById(R.id.empty_state_message).isShown());
            // The day's header (the framework's clock here is not the wall clock, so it may read as a date, not "Today").
            assertFalse(seen, ((TextView) history.findViewById(R.id.txt_top_bar)).getText().toString().isEmpty());

            // A finger on the toolbar's back arrow, clear of the slider, leaves the history (location granted: no prompt takes the back).
            View back = KokoSession.find(history.findViewById(R.id.view_toolbar), ImageButton.class);
            assertFalse(KokoSession.overlap(back, breadcrumbs));
            KokoSession.touch(history, back);
            SafetyTestSupport.await(() -> !(KokoSession.top(root).getView() instanceof HistoryBreadcrumbView));
            assertFalse(KokoSession.top(root).getView() instanceof HistoryBreadcrumbView);
        }
    }

    /** The day arrows step to yesterday (its own header) and back to today's breadcrumbs; map options opens its sheet. */
    @Test
    public void theDayArrowsAndMapOptionsOfTheHistoryCanBeTapped() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            KokoSession.flags(server, "koko");
            RootActivity root = KokoSession.launch();
            openHistory(root, server, bob);
            SafetyTestSupport.await(() -> KokoSession.top(root).getView() instanceof HistoryBreadcrumbView
                    && ((ImageView) KokoSession.top(root).getView().findViewById(R.id.day_back_button)).getDrawable() != null);
            KokoSession.idle(500); // a layout pass (the day's load set the arrows' art)
            View history = KokoSession.top(root).getView();
            TextView header = history.findViewById(R.id.txt_top_bar);
            String today = header.getText().toString();
            // Each arrow has its own spot: the forward arrow (disabled today) lay over the back arrow and took its taps.
            assertFalse(KokoSession.overlap(history.findViewById(R.id.day_back_button), history.findViewById(R.id.day_forward_button)));
            KokoSession.tap(history.findViewById(R.id.day_back_button));
            SafetyTestSupport.await(() -> !header.getText().toString().equals(today));
            assertFalse(today, header.getText().toString().equals(today));
            KokoSession.idle(500);
            KokoSession.tap(history.findViewById(R.id.day_forward_button));
            SafetyTestSupport.await(() -> header.getText().toString().equals(today));
            assertEquals(today, header.getText().toString());
            KokoSession.idle(500);
            KokoSession.tap(history.findViewById(R.id.map_options_button));
            KokoSession.idle(500);
            assertNotNull(KokoSession.find(history, MapOptionsView.class));
        }
    }

    /** Once today's breadcrumbs load, the back arrow can step to yesterday and the forward arrow cannot; a day back, it can. */
    @Test
    public void theBackArrowWorksTodayAndTheForwardArrowOnceADayBack() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            KokoSession.flags(server, "koko");
            RootActivity root = KokoSession.launch();
            openHistory(root, server, bob);
            SafetyTestSupport.await(() -> KokoSession.top(root).getView() instanceof HistoryBreadcrumbView
                    && KokoSession.top(root).getView().findViewById(R.id.day_back_button).isEnabled());
            KokoSession.idle(500);
            View history = KokoSession.top(root).getView();
            assertTrue(history.findViewById(R.id.day_back_button).isEnabled());
            assertFalse(history.findViewById(R.id.day_forward_button).isEnabled());

            TextView header = history.findViewById(R.id.txt_top_bar);
            String today = header.getText().toString();
            KokoSession.tap(history.findViewById(R.id.day_back_button));
            SafetyTestSupport.await(() -> !header.getText().toString().equals(today)
                    && history.findViewById(R.id.day_forward_button).isEnabled());
            assertTrue(history.findViewById(R.id.day_forward_button).isEnabled());
            assertTrue(history.findViewById(R.id.day_back_button).isEnabled());
        }
    }

    /** The intent of the widget's "History" action (WidgetActionActivity) for the member, tapped while the app is open. */
    private static void openHistory(RootActivity root, BackendStandIn server, BackendState.Account member) {
        root.onNewIntent(RootActivity.createIntent(root)
                .putExtra("KEY_IS_VIEW_USER_HISTORY", true)
                .putExtra("KEY_CIRCLE_ID", server.state().circles().get(0).id)
                .putExtra("KEY_MEMBER_ID", member.id)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** A member's profile shows the history button over the map, and tapping it opens their history. */
    @Test
    public void theHistoryButtonOnAMembersProfileOpensTheirHistory() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = KokoSession.launchWithBob(server);
            KokoSession.openProfile(root, "Bob");
            SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), LaunchHistoryView.class) != null
                    && KokoSession.find(root.getWindow().getDecorView(), LaunchHistoryView.class).isShown(), 40000);
            KokoSession.idle(300); // a layout pass
            KokoSession.tap(KokoSession.find(root.getWindow().getDecorView(), LaunchHistoryView.class).findViewById(R.id.history_layout));
            SafetyTestSupport.await(() -> KokoSession.top(root).getView() instanceof HistoryBreadcrumbView);
            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root).getView() instanceof HistoryBreadcrumbView);
        }
    }
}
