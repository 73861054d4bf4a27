/*
 * Robolectric tests that follow a notification tap, or a drawer action, into the screen it opens.
 * Most tests run against a BackendStandIn server opened in try-with-resources, so it closes even
 * when an assertion fails. Those that need circles sign in, run UpdateService's all-circles
 * command and wait until CirclesManager holds the circle before building any activity.
 * tapHistoryOnAPlaceAlert posts a place alert, sends its first action through
 * NotificationBoosterActivity and returns the history intent that activity starts; the second test
 * then launches that intent. markersKeepTheirPlace wraps the map SDK object in dynamic proxies
 * that record every marker position, and the finally block puts the static fields touched by the
 * map back to null or false.
 */
package com.miritec.android.shared.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.L360FirebaseMessagingService;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.history.map.HistoryLauncher;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.map.MainMapManager;
import com.miritec.android.shared.NotificationHelper;
import com.miritec.android.shared.base.LauncherActivity;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Opening the app from a notification: a tap on a place alert's action clears the alert and opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    /**
     * Camera given to KokoSession.mapDelegate for both the outer map object and each inner map
     * delegate the proxy creates.
     */
    private static final CameraPosition CAMERA = CameraPosition.fromLatLngZoom(new LatLng(37.78, -122.42), 15f);

    /**
     * Only the helper's own assertions run here; no BackendStandIn is started, and the member and
     * circle ids are plain strings.
     */
    @Test
    public void tappingHistoryOnAPlaceAlertClearsTheAlertAndOpensTheMembersHistory() throws Exception {
        tapHistoryOnAPlaceAlert("bob-1", "circle-1");
    }

    @Test
    public void theHistoryTheTapOpensShowsTheMembersDay() throws Exception {
        // The map SDK needs Play services, which the host lacks: its creator is a stand-in (see HistoryBreadcrumbTest),
        // whose markers here keep the position they were added at, as the SDK's do.
        try (BackendStandIn server = BackendStandIn.start()) {
            // Collects the position of every addMarker call on any map delegate the proxy creates,
            // so the test can see what the history screen drew.
            List<LatLng> markers = new ArrayList<>();
            // Puts the proxy into zzbz's static field zzcl; at is null because only marker proxies
            // answer LatLng calls with a position.
            ReflectionHelpers.setStaticField(zzbz.class, "zzcl", markersKeepTheirPlace(KokoSession.mapDelegate(zze.class, CAMERA), null, markers));
            SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            // Seconds since the epoch: the two fixes below are recorded 120 s and 60 s before now.
            long now = System.currentTimeMillis() / 1000;
            // Two fixes a minute apart at distinct points give two stays, which is why the slider
            // below has a maximum of 1.
            server.state().recordLocation(bob, 37.77, -122.41, 20f, now - 120);
            server.state().recordLocation(bob, 37.80, -122.44, 20f, now - 60);
            // The signed-in app has its circles.
            Application app = RuntimeEnvironment.getApplication();
            // The history intent and the wait below both use the first circle the server holds.
            String circleId = server.state().circles().get(0).id;
            // Flags 0 and start id 1. This runs the all-circles refresh that fills CirclesManager,
            // which the history screen reads.
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circleId) != null);

            // Launches exactly the intent the notification action produced, so
            // MainFragmentActivity builds the fragment named in its EXTRA_FRAGMENT_CLASS extra.
            MainFragmentActivity screen = Robolectric.buildActivity(MainFragmentActivity.class,
                    tapHistoryOnAPlaceAlert(bob.id, circleId)).setup().get();
            View noRecords = screen.findViewById(R.id.no_records_map_txt);
            // The no-records view turning GONE is the sign that history data has arrived; the
            // assertions wait for it.
            SafetyTestSupport.await(() -> noRecords.getVisibility() == View.GONE);

            // Bob's two stays today: each is marked on the map, the slider steps from one to the other, no "no records".
            assertEquals(View.GONE, noRecords.getVisibility());
            // containsAll rather than equality, so extra markers do not fail the check; the
            // recorded list is printed on failure.
            assertTrue(markers.toString(), markers.containsAll(Arrays.asList(new LatLng(37.77, -122.41), new LatLng(37.80, -122.44))));
            // A maximum of 1 gives slider positions 0 and 1, one for each stay.
            assertEquals(1, ((SeekBar) screen.findViewById(R.id.period_selector)).getMax());

            // Checked before the arrow touches, which are sent through the decor view and so
            // depend on laid-out views.
            assertTrue("the map has no height", screen.findViewById(R.id.mapview).getHeight() > 0);
            // The day arrows beside the date: a finger on back shows yesterday, one on forward today again.
            TextView day = screen.findViewById(R.id.txt_top_bar);
            // Yesterday is now minus 86,400,000 ms (24 hours), formatted as weekday, short month
            // and day in the default locale, the form the top bar is compared against.
            String yesterday = new SimpleDateFormat("EEEE, MMM d").format(new Date(System.currentTimeMillis() - 86400000L));
            // The touch goes to the window's decor view at the back arrow, so it passes through
            // normal touch dispatch rather than a direct click.
            KokoSession.touch(screen.getWindow().getDecorView(), screen.findViewById(R.id.day_back_button));
            SafetyTestSupport.await(() -> day.getText().toString().equals(yesterday));
            assertEquals(yesterday, day.getText().toString());
            KokoSession.touch(screen.getWindow().getDecorView(), screen.findViewById(R.id.day_forward_button));
            // Going forward from yesterday shows the word Today rather than a formatted date.
            SafetyTestSupport.await(() -> day.getText().toString().equals("Today"));
            assertEquals("Today", day.getText().toString());
        } finally {
            // Runs even when an assertion fails: clears the proxy from zzcl and resets the static
            // fields of MapsInitializer, BitmapDescriptorFactory and CameraUpdateFactory, so map
            // state set during this test does not reach later tests.
            ReflectionHelpers.setStaticField(zzbz.class, "zzcl", null);
            ReflectionHelpers.setStaticField(MapsInitializer.class, "zzbm", false);
            ReflectionHelpers.setStaticField(BitmapDescriptorFactory.class, "zzcm", null);
            ReflectionHelpers.setStaticField(CameraUpdateFactory.class, "zzf", null);
        }
    }

    /** A zoom-into-member push (Koko off): its tap opens the map with that member selected. */
    @Test
    public void tappingAZoomIntoMemberPushOpensTheMapWithTheMemberSelected() throws Exception {
        // A zoom-into-member push needs the member's circle loaded, so this test signs in and
        // refreshes circles first.
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            String circleId = server.state().circles().get(0).id;
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circleId) != null);

            // The data keys carry the code zi, the message text, Bob's id under u and the circle
            // id under c; the service turns them into a posted notification.
            Robolectric.buildService(L360FirebaseMessagingService.class).create().get().onMessageReceived(
                    new RemoteMessage.Builder("sender@fcm.example").addData("t", "zi").addData("m", "See where Bob is")
                            .addData("u", bob.id).addData("c", circleId).build());
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            // The notification may be posted after onMessageReceived returns, so the test waits
            // until one exists.
            SafetyTestSupport.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
            // The intent saved in the notification's content PendingIntent is what a tap on it
            // would start.
            Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

            // The selected member is read from MainMapManager's static getter right after setup.
            Robolectric.buildActivity(MainMapActivity.class, tap).setup();
            assertEquals(bob.id, MainMapManager.getSelectedMemberId());
        }
    }

    /** A drawer item opens its screen over the map; the map screen keeps its map for the way back. */
    @Test
    public void openingADrawerItemKeepsTheMapOnTheMapScreen() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
            // Reads the private drawerManager field and its actionListener so the settings item
            // can be clicked the way the drawer adapter reports it.
            Object drawer = ReflectionHelpers.getField(map, "drawerManager");
            Object handler = ReflectionHelpers.getField(drawer, "actionListener");
            ((DrawerDataAdapter.DrawerActionListener) handler).onItemClicked(DrawerManager.DrawerListItemType.drawer_item_settings);
            // Lets the fragment transaction posted by the click run before fragments are
            // inspected.
            ShadowLooper.idleMainLooper();
            // Passes only if a MainMapFragment is still attached after settings opens over the
            // map.
            assertTrue(map.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MainMapFragment));
        }
    }

    /** With the side menu's circle switcher on, the map screen's drawer names the user's circle on its row. */
    @Test
    public void theDrawersCircleRowShowsTheCirclesName() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circleId) != null);
            // Turned on after circles load but before the activity is built, so the drawer is
            // created with the circle switcher.
            KokoSession.flags(server, "sideMenuCircleSwitcher");
            MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
            KokoSession.idle(300);

            // Finds, inside the drawer list container, the view labelled with the first circle's
            // name; its parent is taken as the row.
            View name = KokoSession.labelled(map.findViewById(R.id.drawer_list_container), server.state().circles().get(0).name);
            View row = (View) name.getParent();
            // The name must have width and end within the row's width, so it is not pushed off the
            // row.
            assertTrue("the name lies in its row", name.getWidth() > 0 && name.getRight() <= row.getWidth());
        }
    }

    /** The map SDK stand-in, whose markers (listed in placed) keep the position they were added at. */
    private static Object markersKeepTheirPlace(Object sdk, LatLng at, List<LatLng> placed) {
        // The proxy implements every interface of the wrapped object, so it can stand wherever
        // that object was used.
        return Proxy.newProxyInstance(sdk.getClass().getClassLoader(), sdk.getClass().getInterfaces(), (proxy, method, args) -> {
            // The callback is handed a new proxied map delegate built from the same camera and
            // list, instead of calling the wrapped getMapAsync, so the markers the screen adds are
            // recorded.
            if (method.getName().equals("getMapAsync")) {
                ((zzap) args[0]).zza((IGoogleMapDelegate) markersKeepTheirPlace(KokoSession.mapDelegate(IGoogleMapDelegate.class, CAMERA), null, placed));
                return null;
            } else if (method.getName().equals("addMarker")) {
                // Records the position first, then forwards the call and wraps the returned marker
                // so its LatLng getters answer this position.
                placed.add(((MarkerOptions) args[0]).getPosition());
                return markersKeepTheirPlace(method.invoke(sdk, args), ((MarkerOptions) args[0]).getPosition(), placed);
            } else if (method.getReturnType() == LatLng.class) {
                return at;
            }
            // Other calls go to the wrapped object; a returned IMapViewDelegate is wrapped too, so
            // a later getMapAsync on it is still intercepted.
            Object result = method.invoke(sdk, args);
            return method.getReturnType() == IMapViewDelegate.class ? markersKeepTheirPlace(result, null, placed) : result;
        });
    }

    /** Taps History on the member's place alert; checks the alert is cleared and returns the history intent started. */
    private static Intent tapHistoryOnAPlaceAlert(String memberId, String circleId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Content intent for the alert, opening LauncherActivity; the test taps the alert's
        // action, not this intent.
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(app, LauncherActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.showPlaceAlert(app, open, "Bob arrived at Home", "Home", memberId, circleId, "place-1", "arrival");
        // Polls up to 250 times 20 ms, about 5 s, idling the main looper each round until a
        // notification is posted.
        for (int i = 0; i < 250 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Looked up by tag member id, colon, circle id and id 5001: for the first test the tag is
        // bob-1:circle-1.
        Notification alert = shadowOf(notifications).getNotification(memberId + ":" + circleId, 5001);
        // The first action's saved intent is the History action's target.
        Intent tap = shadowOf(alert.actions[0].actionIntent).getSavedIntent();

        // create() alone is enough: the assertions below only need what that activity does as it
        // is created.
        Robolectric.buildActivity(NotificationBoosterActivity.class, tap).create();

        // Requires that no notification at all remains, not only this alert.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        // MainFragmentActivity chooses its screen from the class name in EXTRA_FRAGMENT_CLASS,
        // here HistoryLauncher.
        assertEquals(HistoryLauncher.class.getName(), next.getStringExtra("EXTRA_FRAGMENT_CLASS"));
        return next;
    }
}
