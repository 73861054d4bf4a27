/*
 * Robolectric test of the location sharing screen against a local backend server that is started
 * fresh for each test. The @Before method creates two accounts in one circle, and the second
 * member does not share location. It then stores the first account's credentials and the server
 * URL in the app settings, runs UpdateService once to pull the circles, and makes the new circle
 * active. The test builds the screen, lays out its list and checks each row's switch and ask
 * button, and ends with a request the server has recorded. waitFor drains the main looper between
 * polls so that work posted there can finish.
 */
package com.miritec.android.location.location_sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Job 76 (older screen): the location sharing screen lists the circle's members; only the user's own row has the sharing switch, and a member who does not share can be asked to. */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingActivityTest {

    private BackendStandIn server;
    private Application app;
    private BackendState.Account ann;
    private BackendState.Account bob;
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        // A new server for each test; stop closes it after every test.
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        // The server's base URL goes under the debug API URL key before UpdateService sends any
        // request below.
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        bob = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
        circle = server.state().createCircle(ann.id, "Family");
        // addMember returns the new membership, and turning its shareLocation off is what the ask
        // button checks in the test depend on.
        circle.addMember(bob.id, false).shareLocation = false;
        SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
        // Starts the service by hand with the all-circles intent; startCommand(0, 1) passes no
        // flags and start id 1.
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        // The circles arrive in the background, so this polls until the circle reaches
        // CirclesManager before it is made active.
        waitFor(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Polls up to 400 times, 25 ms apart, so about 10 seconds at most, and idles the main looper
     * before each sleep so posted callbacks run. If the condition still fails, the final assert
     * fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Measures and lays out the list at an exact 1080x1920 so the RecyclerView creates and binds
     * its rows as children, which the assertions then read by index.
     */
    private static RecyclerView laidOut(LocationSharingActivity screen) {
        RecyclerView list = screen.findViewById(R.id.members_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Only the user's own row carries the sharing switch; another member's row shows none. */
    @Test
    public void onlyTheOwnRowShowsTheSharingSwitchAndOthersCanBeAsked() throws Exception {
        LocationSharingActivity screen = Robolectric.buildActivity(LocationSharingActivity.class).setup().get();
        RecyclerView list = laidOut(screen);
        // The user's own row is at index 0 and the other member's row at index 1, and the checks
        // below rely on that order.
        assertEquals(2, list.getChildCount());

        View self = list.getChildAt(0);
        View bobRow = list.getChildAt(1);
        assertEquals("Bob Lee", ((TextView) bobRow.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, self.findViewById(R.id.location_sharing_switch).getVisibility());
        assertTrue(((CompoundButton) self.findViewById(R.id.location_sharing_switch)).isChecked());
        assertEquals(View.GONE, bobRow.findViewById(R.id.location_sharing_switch).getVisibility());

        // Bob does not share his location: his row, and only his, offers to ask him
        assertEquals(View.GONE, self.findViewById(R.id.sharelocation_button).getVisibility());
        View ask = bobRow.findViewById(R.id.sharelocation_button);
        // The button must be shown and have a nonzero size, so the click reaches a control a user
        // could actually touch.
        assertTrue("nothing to tap", ask.isShown() && ask.getWidth() > 0 && ask.getHeight() > 0);
        ask.performClick();
        // Idling runs the click's posted work so the confirmation dialog exists before its
        // positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The request reaches the server asynchronously, and the first recorded request must name
        // the second member.
        waitFor(() -> !server.state().memberRequests().isEmpty());
        assertEquals(bob.id, server.state().memberRequests().get(0).memberId());
    }
}
