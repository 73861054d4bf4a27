package com.miritec.koko.settings.circle_alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Controller;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.settings.circle_alerts.user.UserAlertListCell;
import com.miritec.koko.settings.home.HomeRouter;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Circle alert settings ("Smart notifications" on the settings home): per-member alerts, saved at the backend. */
@RunWith(RobolectricTestRunner.class)
public class CircleAlertSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by bobsBatterySwitch; JUnit creates a new instance for each test method, so
     * nothing carries over between tests.
     */
    private BackendState.Account ann, bob;
    private BackendState.Circle family;
    /**
     * Kept as a field rather than a local so the await lambdas can read it after it is assigned.
     */
    private RootActivity root;

    @Test
    public void turningOnAMembersLowBatteryAlertSavesItAndTheScreenCloses() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Switch toggle = bobsBatterySwitch(server);

            // The switch is expected to flip at once on touch; the backend save is awaited
            // separately below.
            KokoSession.touch(KokoSession.top(root).getView(), toggle);
            assertTrue(toggle.isChecked());
            SafetyTestSupport.await(() -> family.members.get(ann.id).lowBatteryAlerts.getOrDefault(bob.id, false));
            // Once the wait passes the entry exists, so plain get no longer returns null here.
            assertTrue(family.members.get(ann.id).lowBatteryAlerts.get(bob.id));

            // The controller is captured before going back so its destroyed state can be checked
            // after it leaves the stack.
            Controller screen = KokoSession.top(root);
            root.getRouter().handleBack();
            // idle gives the pop transition time to run; after it only one controller is expected
            // on the backstack.
            KokoSession.idle(300);
            assertEquals(1, root.getRouter().getBackstackSize());
            assertTrue(screen.isDestroyed());
        }
    }

    /** A save the backend refuses turns the switch back and says so. */
    @Test
    public void aRefusedSaveTurnsTheSwitchBack() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Switch toggle = bobsBatterySwitch(server);
            synchronized (server.state()) {
                family.members.remove(ann.id); // the backend no longer finds Ann in the circle
            }

            // setChecked drives the change with no touch; the refused save must then set the
            // switch back to unchecked.
            toggle.setChecked(true);
            SafetyTestSupport.await(() -> !toggle.isChecked());
            assertFalse(toggle.isChecked());
            // The toast's view is searched for the connection error text, so the message shown is
            // checked, not just that a toast appeared.
            assertNotNull(KokoSession.labelled(ShadowToast.getLatestToast().getView(), app.getString(R.string.connection_error_toast)));
        }
    }

    /** Alone in her circle, Ann sees the list's empty state, which offers to add a member. */
    @Test
    public void withNoOtherMemberTheEmptyStateShows() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            // No member is added here, so the first circle holds only the signed-in user.
            root = KokoSession.launch();
            KokoSession.settingsHome(root).showSmartNotifications(server.state().circles().get(0).id);
            String title = app.getString(R.string.empty_state_smart_notifications_title);
            // The wait needs both the controller type and the empty-state title, since the
            // controller can be on top before its list shows anything.
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof CircleAlertSettingsController
                    && KokoSession.labelled(KokoSession.top(root).getView(), title) != null);

            // On failure the assertion message lists the screen's texts, showing what appeared in
            // place of the add-member button.
            assertNotNull(KokoSession.texts(KokoSession.top(root).getView()).toString(),
                    KokoSession.labelled(KokoSession.top(root).getView(), app.getString(R.string.button_add_a_new_member)));
        }
    }

    /** Ann opens Smart notifications; the switch of Bob's battery alert, as the list binds it once his setting has loaded. */
    private Switch bobsBatterySwitch(BackendStandIn server) {
        // The signed-in account and the added member are kept in fields for the tests' later
        // checks against the circle's members map.
        ann = SafetyTestSupport.signIn(server);
        bob = KokoSession.addMember(server, "Bob");
        family = server.state().circles().get(0);
        root = KokoSession.launch();
        HomeRouter home = KokoSession.settingsHome(root);

        home.showSmartNotifications(family.id);
        // A one-element array lets the await lambda store the switch it finds, since a lambda
        // cannot assign a local variable.
        Switch[] toggle = new Switch[1];
        // Polls until the switch both exists and is shown, so a row that is bound but not yet on
        // screen does not pass.
        SafetyTestSupport.await(() -> (toggle[0] = batterySwitch(KokoSession.top(root))) != null && toggle[0].isShown());
        assertNotNull(toggle[0]);
        // The switch must not overlap the user name view found in the same parent row.
        assertFalse(KokoSession.overlap(toggle[0], ((View) toggle[0].getParent()).findViewById(R.id.user_name)));
        return toggle[0];
    }

    /** The switch of the list's battery row for Bob, as the list binds it once his setting has loaded. */
    private static Switch batterySwitch(Controller top) {
        // A null cell means the screen or the battery cell is not there yet, and await takes the
        // null result as a reason to keep waiting.
        UserAlertListCell cell = batteryCell(top);
        if (cell == null) {
            return null;
        }
        RecyclerView list = top.getView().findViewById(R.id.recycler_view);
        // getGlobalPositionOf gives the cell's adapter position; findViewHolderForAdapterPosition
        // returns null while that row is not bound, which also yields null here.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(((FlexibleAdapter<?>) list.getAdapter()).getGlobalPositionOf(cell));
        return row == null ? null : row.itemView.findViewById(R.id.user_alert_setting_switch);
    }

    /**
     * Returns the first UserAlertListCell of the BATTERY type. It returns null if the top
     * controller is not the circle alert screen, has no view, or lists no such cell. Only the
     * first match counts, so with several members the first battery row is the one used.
     */
    private static UserAlertListCell batteryCell(Controller top) {
        if (!(top instanceof CircleAlertSettingsController) || top.getView() == null) {
            return null;
        }
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) ((RecyclerView) top.getView().findViewById(R.id.recycler_view)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof UserAlertListCell
                    && ((UserAlertListCell) adapter.getItem(i)).getAlertType() == UserAlertListCell.UserAlertType.BATTERY) {
                return (UserAlertListCell) adapter.getItem(i);
            }
        }
        return null;
    }
}
