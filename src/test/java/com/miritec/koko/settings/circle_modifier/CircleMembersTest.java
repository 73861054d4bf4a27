package com.miritec.koko.settings.circle_modifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.ImageButton;

import com.bluelinelabs.conductor.Controller;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusController;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMController;
import com.miritec.koko.settings.home.HomeRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Managing a circle from its settings screen: Ann (its admin) removes Bob, or makes him an admin. */
@RunWith(RobolectricTestRunner.class)
public class CircleMembersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendState.Account bob;
    private BackendState.Circle family;
    private RootActivity root;

    @Test
    public void deletingAMemberRemovesHimAndTheScreenCloses() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            View screen = openOption(server, R.string.delete_circle_members, DCMController.class);
            // Captured now so its destruction can be checked after the screen closes itself.
            Controller deletion = KokoSession.top(root);

            control(screen, R.id.member_checkbox).performClick();
            // The test waits for the save action to be found before clicking it, after the
            // member's check box is ticked.
            SafetyTestSupport.await(() -> screen.findViewById(R.id.action_save) != null);
            screen.findViewById(R.id.action_save).performClick();
            // The confirmation title is formatted with the member's name, so the dialog is matched
            // by that exact text.
            String title = app.getString(R.string.delete_member_title, "Bob");
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), title) != null);
            KokoDialog confirm = KokoSession.find(root.getWindow().getDecorView(), KokoDialog.class);
            assertNotNull(KokoSession.labelled(confirm, title));
            confirm.findViewById(R.id.btn_primary).performClick();
            SafetyTestSupport.await(() -> !family.members.containsKey(bob.id));
            assertFalse(family.members.containsKey(bob.id));

            // The screen closes itself once the removal is done: back on the circle settings.
            SafetyTestSupport.await(deletion::isDestroyed);
            // idle gives the pop transition time to finish before the top controller is checked.
            KokoSession.idle(300);
            assertTrue(deletion.isDestroyed());
            assertTrue(KokoSession.top(root) instanceof CircleModifierScreen);
        }
    }

    @Test
    public void theDeleteConfirmsCloseButtonClosesItAndBobStays() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            View screen = openOption(server, R.string.delete_circle_members, DCMController.class);

            control(screen, R.id.member_checkbox).performClick();
            SafetyTestSupport.await(() -> screen.findViewById(R.id.action_save) != null);
            screen.findViewById(R.id.action_save).performClick();
            String title = app.getString(R.string.delete_member_title, "Bob");
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), title) != null);
            KokoDialog confirm = KokoSession.find(root.getWindow().getDecorView(), KokoDialog.class);
            // The dialog's close button is tapped instead of the primary one, so the member is
            // expected to stay in the circle.
            KokoSession.tap(confirm.findViewById(R.id.close_btn));
            SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), KokoDialog.class) == null);
            assertNull(KokoSession.find(root.getWindow().getDecorView(), KokoDialog.class));
            assertTrue(family.members.containsKey(bob.id));
        }
    }

    @Test
    public void turningOnAMembersAdminSwitchMakesHimAnAdmin() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            View screen = openOption(server, R.string.change_admin_status, AdminStatusController.class);

            // The switch lay over Bob's name: a finger could not tell whose it was.
            assertFalse(KokoSession.overlap(KokoSession.labelled(screen, "Bob"), control(screen, R.id.status_switch)));
            KokoSession.touch(screen, control(screen, R.id.status_switch));
            SafetyTestSupport.await(() -> family.members.get(bob.id).admin);
            assertTrue(family.members.get(bob.id).admin);

            // Captured before leaving so its destruction can be checked after the back arrow is
            // touched.
            Controller admins = KokoSession.top(root);
            // The list lies below the toolbar, so a finger on its back arrow leaves the screen.
            KokoSession.touch(screen, KokoSession.find(screen.findViewById(R.id.view_toolbar), ImageButton.class));
            // idle gives the pop transition time to finish before destruction and the top
            // controller are checked.
            KokoSession.idle(300);
            assertTrue(admins.isDestroyed());
            assertTrue(KokoSession.top(root) instanceof CircleModifierScreen);
        }
    }

    /** Ann opens her circle's settings from the settings home and taps the option; the screen once Bob's row shows. */
    private View openOption(BackendStandIn server, int option, Class<? extends Controller> type) {
        // The member is added and the permissions granted before launch, so both are in place when
        // the app starts.
        SafetyTestSupport.signIn(server);
        bob = KokoSession.addMember(server, "Bob");
        family = server.state().circles().get(0);
        // Location is allowed, so no prompt is up for the back arrow to close first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The app is launched after sign-in, the member and the permissions are set up.
        root = KokoSession.launch();
        HomeRouter home = KokoSession.settingsHome(root);

        home.showCircleManagement(family.id);
        String label = app.getString(option);
        // Waits for the circle settings screen to have a view showing the option label, since a
        // tap before that would find no label.
        SafetyTestSupport.await(() -> KokoSession.top(root) instanceof CircleModifierScreen && KokoSession.top(root).getView() != null
                && KokoSession.labelled(KokoSession.top(root).getView(), label) != null);
        KokoSession.tap(KokoSession.labelled(KokoSession.top(root).getView(), label));
        // The option screen counts as open only when it is the requested type, has a view and
        // shows the member's row.
        SafetyTestSupport.await(() -> type.isInstance(KokoSession.top(root)) && KokoSession.top(root).getView() != null
                && KokoSession.labelled(KokoSession.top(root).getView(), "Bob") != null);
        // Comparing classes rejects a subclass that the isInstance wait above would accept.
        assertEquals(type, KokoSession.top(root).getClass());
        assertNotNull("the screen did not open", KokoSession.top(root).getView());
        return KokoSession.top(root).getView();
    }

    /** The control (a check box or switch) in the row that shows Bob. */
    private static View control(View screen, int id) {
        // Starts at the view labelled with the member's name and climbs parents until one contains
        // the id; this needs some ancestor of the label to hold such a view.
        View row = KokoSession.labelled(screen, "Bob");
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        assertNotNull(row.findViewById(id));
        return row.findViewById(id);
    }
}
