/*
 * Opens BatteryAlertsActivity for a circle of two held by a BackendStandIn server, then checks its
 * member list, one member's alert switch and the invite button. Before each test, a fresh server
 * is started and the creator is signed in through saved credentials. UpdateService is then run
 * with the get-all-circles action, so the circle is loaded before the activity looks for it. The
 * helper idle() gives background work time to finish. The alert test reads the saved setting
 * straight from the server's circle state.
 */
package com.miritec.android.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.invite.circle_codes.CircleCodeShareActivity;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Low-battery alerts per circle member, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BatteryAlertsActivityTest {

    /**
     * A new server is started for each test and closed in stop().
     */
    private BackendStandIn server;
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendState.Account ann;
    private BackendState.Account bob;
    private BackendState.Circle circle;

    @Before
    public void signInWithACircleOfTwo() throws Exception {
        server = BackendStandIn.start();
        // Statics outlive a test in this JVM: forget a user that an earlier test signed in, as a sign-out does.
        UserManager.getInstance(app).clearData();
        // Gives the device a fixed id before any request is made.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        bob = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret1");
        circle = server.state().createCircle(ann.id, "Family");
        circle.addMember(bob.id, false);
        // Signs in as the circle's creator by storing a token the server issued, with no login
        // request.
        SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
        // The app loads the user's circles through UpdateService.
        Intent load = new Intent(app, UpdateService.class).setAction(app.getPackageName() + ".CustomIntent.ACTION_GET_ALL_CIRCLES");
        // startCommand runs the service as the platform would after startService. Its results
        // arrive through later work, which idle() gives time to finish.
        Robolectric.buildService(UpdateService.class, load).create().startCommand(0, 1);
        idle();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Twenty rounds of idling the main looper, each followed by a 50 ms sleep, about one second in
     * all. This lets background threads post their results and the main thread handle them.
     * Anything slower than that is missed.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void switchingAMembersAlertOnSavesItForThatMember() throws Exception {
        BatteryAlertsActivity activity = Robolectric.buildActivity(BatteryAlertsActivity.class,
                BatteryAlertsActivity.createIntent(app, circle.id)).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Two headers, then the one other member (the user is left out).
        assertEquals(3, list.getAdapter().getItemCount());
        // Measuring and laying out the list at 1000 by 2000 pixels binds its rows, so position 2
        // has a view holder to look up.
        list.scrollToPosition(2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Position 2 is the other member's row, after the two headers.
        CompoundButton alertSwitch = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.switch_alert);
        assertFalse(alertSwitch.isChecked());

        // The click toggles the switch, and idle() gives the save it causes time to reach the
        // server.
        alertSwitch.performClick();
        idle();

        // For each circle member, the server keeps a map from other members' ids to whether
        // low-battery alerts for them are on. This reads the signed-in member's entry for the
        // other account.
        assertTrue(circle.members.get(ann.id).lowBatteryAlerts.get(bob.id));
    }

    @Test
    public void inviteMemberOpensTheCircleCodeShareScreen() throws Exception {
        BatteryAlertsActivity activity = Robolectric.buildActivity(BatteryAlertsActivity.class,
                BatteryAlertsActivity.createIntent(app, circle.id)).setup().get();
        idle();

        // The started activity is only recorded by the shadow, not shown, so the test reads it
        // back from there.
        KokoSession.tap(activity.findViewById(R.id.invite_member_button));

        assertEquals(CircleCodeShareActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
