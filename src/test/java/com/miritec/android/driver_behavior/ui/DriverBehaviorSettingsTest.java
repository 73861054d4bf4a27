/*
 * Tests DriverBehaviorSettingsFragment hosted in MainFragmentActivity against a BackendStandIn
 * server. Both tests sign in, store the user in UserManager, and load all circles by starting
 * UpdateService with its all-circles intent. They wait for the circle to reach CirclesManager and
 * make it active, and only then build the screen. The first test follows the last row's clickable
 * Settings link into the drive detection screen. The second turns on a member's switch and checks
 * that the server's watch list still holds the member who was already watched.
 */
package com.miritec.android.driver_behavior.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The driving settings screen (drawer, deep link or push): its last row links to the drive detection settings. */
@RunWith(RobolectricTestRunner.class)
public class DriverBehaviorSettingsTest {

    @Test
    public void theLastRowLinksToSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            // The signed-in user, as the sign-in stores it (the drive detection screen shows the user's own row).
            UserManager.getInstance(app).clearData();
            // clearData drops any stored user before the signed-in account's id and first name are
            // set as the current user.
            UserManager.getInstance(app).setUser(User.fromJson(new JSONObject().put("id", ann.id).put("firstName", "Ann")));
            BackendState.Circle circle = server.state().circles().get(0);
            // startCommand(0, 1) delivers the all-circles intent with flags 0 and start id 1,
            // which starts the fetch from the server.
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            // Waits until the fetched circle is in CirclesManager before making it active.
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
            CirclesManager.getInstance(app).setActiveCircleById(circle.id);

            MainFragmentActivity screen = Robolectric.buildActivity(MainFragmentActivity.class,
                    MainFragmentActivity.createIntent(app, DriverBehaviorSettingsFragment.class, null)).setup().get();
            ListView list = screen.findViewById(R.id.driversBehaviorListView);
            ListAdapter rows = list.getAdapter();
            // Builds the last row straight from the adapter at index count - 1, so no scrolling is
            // needed to reach it.
            TextView link = rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.spannable_string_tv);

            Spanned text = (Spanned) link.getText();
            // The localized Settings word must appear in the row text, and the failure message
            // prints the whole text.
            int start = text.toString().indexOf(app.getString(R.string.settings));
            assertTrue(text.toString(), start >= 0);
            // The first clickable span must start exactly where that word starts.
            assertEquals(start, text.getSpanStart(text.getSpans(0, text.length(), ClickableSpan.class)[0]));

            // The link opens the drive detection screen.
            text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
            // The click starts a new activity; its intent is replayed below to build the drive
            // detection screen.
            Intent opened = Shadows.shadowOf(screen).getNextStartedActivity();
            assertNotNull(opened);
            MainFragmentActivity detection = Robolectric.buildActivity(MainFragmentActivity.class, opened).setup().get();
            TextView note = detection.findViewById(R.id.dp_subscriber_text);
            assertNotNull("no driver protect note on the drive detection screen", note);
            assertTrue(note.getText().toString(), note.getText().length() > 0);
            KokoSession.idle(100);
            // Overlap with the decor view checks that, after layout settles, the note lies at
            // least partly inside the window.
            assertTrue("the note lies in the window", KokoSession.overlap(note, detection.getWindow().getDecorView()));
        }
    }
    @Test
    public void turningOnAMemberKeepsTheMembersAlreadyWatched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            UserManager.getInstance(app).clearData();
            UserManager.getInstance(app).setUser(User.fromJson(new JSONObject().put("id", ann.id).put("firstName", "Ann")));
            BackendState.Circle circle = server.state().circles().get(0);
            // Ann is watched already; her own row is not listed.
            circle.driveWatchList.add(ann.id);
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
            CirclesManager.getInstance(app).setActiveCircleById(circle.id);

            ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class,
                    MainFragmentActivity.createIntent(app, DriverBehaviorSettingsFragment.class, null)).setup();
            MainFragmentActivity screen = controller.get();
            // The watch list has loaded once the progress dialog is gone.
            SafetyTestSupport.await(() -> PreferenceManager.getDefaultSharedPreferences(app)
                    .getStringSet("PREF_DRIVER_BEHAVIOR_ADMIN_WATCH_LIST" + circle.id, Collections.<String>emptySet()).contains(ann.id)
                    && screen.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ProgressFragment));
            ListView list = screen.findViewById(R.id.driversBehaviorListView);
            ((Switch) list.getAdapter().getView(1, null, list).findViewById(R.id.drivers_behavior_switch)).performClick();
            // The screen is paused, as it would be when the user leaves it, and the wait then ends
            // once Bob appears on the server's watch list.
            controller.pause();
            SafetyTestSupport.await(() -> circle.driveWatchList.contains(bob.id));

            // Adding Bob must keep Ann on the list; on failure the list's contents are printed.
            assertTrue(circle.driveWatchList.toString(), circle.driveWatchList.contains(ann.id));
        }
    }
}
