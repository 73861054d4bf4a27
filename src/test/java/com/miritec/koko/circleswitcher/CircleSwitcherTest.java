package com.miritec.koko.circleswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteController;
import com.miritec.koko.circlecreate.CircleCreateFragment;
import com.miritec.koko.pillar_home.PillarHomeView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map screen's circle bar (the tab bar's own), tapped as a finger would: it opens the circle list, switches the circle, closes. */
@RunWith(RobolectricTestRunner.class)
public class CircleSwitcherTest {

    /**
     * Each test stands for a fresh install in a fresh process. The app's bus is a process-wide singleton whose
     * active-circle channel replays its last value; left over from an earlier test, that circle is not in this test's
     * list, so the bar never gets its active circle and stays hidden (0x0). The Realm stand-in keeps its stores in a
     * static map; an earlier test's circles there make the app fall back to another circle at start.
     */
    @Before
    public void freshProcess() throws Exception {
        // The field is private, so reflection is needed; null serves as the receiver because the
        // field is static.
        Field instance = EventBus.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The static map is emptied in place rather than replaced, so any reference the Realm
        // class already holds to it stays the same object.
        Field stores = Realm.class.getDeclaredField("STORES");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
    }

    /** Ann signed in (Family active), the map screen up, and its circle bar once it names the active circle. */
    private static CircleSwitcherView bar(BackendStandIn server, RootActivity[] root) {
        // The flag is set and seen by the app before the root is launched, so the Koko screens are
        // on from the start.
        KokoSession.flags(server, "koko");
        // The root goes back to the caller through the one-element array, since the method's
        // return value is the bar itself.
        root[0] = KokoSession.launch();
        View decor = root[0].getWindow().getDecorView();
        // The wait, with its longer limit, ends only when the bar exists, its collapsed label
        // reads Family, and both that label and the invite image have a width. A width above zero
        // means they have been laid out, so the later taps pass KokoSession's size check.
        SafetyTestSupport.await(() -> KokoSession.find(decor, CircleSwitcherView.class) != null
                && "Family".contentEquals(((TextView) KokoSession.find(decor, CircleSwitcherView.class).findViewById(R.id.collapsed_view)).getText())
                && KokoSession.find(decor, CircleSwitcherView.class).findViewById(R.id.collapsed_view).getWidth() > 0
                && KokoSession.find(decor, CircleSwitcherView.class).findViewById(R.id.image_right).getWidth() > 0, 40000);
        CircleSwitcherView bar = KokoSession.find(decor, CircleSwitcherView.class);
        // The whole window's texts are the failure message, so a missing bar shows what was on
        // screen instead.
        assertNotNull(KokoSession.texts(decor).toString(), bar);
        TextView name = bar.findViewById(R.id.collapsed_view);
        assertTrue(bar.getVisibility() + " " + bar.getWidth() + "x" + bar.getHeight() + " " + name.getText() + " " + name.getWidth(),
                name.isShown() && name.getWidth() > 0);
        return bar;
    }

    /** Runs the bar's 300 ms open and close animations to their end. */
    private static void settle() {
        // The looper's clock is advanced 500 ms, past the 300 ms animations, and then 200 ms of
        // real time lets any work posted when they end run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        KokoSession.idle(200);
    }

    /**
     * Bob belongs only to Work, so his name showing under the map proves the people list followed
     * the switch, not just the bar's label.
     */
    @Test
    public void tappingTheBarAndAnotherCircleShowsThatCircle() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Account bob = server.state().createAccount("Bob", "Ray", "bob@mail.example", "4155550111", "1", "secret2");
            BackendState.Circle work = server.state().createCircle(ann.id, "Work");
            work.addMember(bob.id, false);
            RootActivity[] root = new RootActivity[1];
            CircleSwitcherView bar = bar(server, root);
            // Collapsed, the list and its buttons are not there to tap.
            assertFalse(bar.findViewById(R.id.create_circle_button).isShown());

            KokoSession.tap(bar.findViewById(R.id.collapsed_view));
            settle();
            assertTrue(bar.findViewById(R.id.selection_view).isShown());
            // The list may fill in after the open animation, so the Work row is awaited before it
            // is tapped.
            SafetyTestSupport.await(() -> KokoSession.labelled(bar.findViewById(R.id.circles_list), "Work") != null);
            KokoSession.tap(KokoSession.labelled(bar.findViewById(R.id.circles_list), "Work"));
            settle();

            // The switch is checked where it is persisted, the active_circle_id setting, and not
            // only on screen.
            assertEquals(work.id, SettingsProvider.getString(RuntimeEnvironment.getApplication(), "active_circle_id", null));
            assertEquals("Work", ((TextView) bar.findViewById(R.id.collapsed_view)).getText().toString());
            assertFalse(bar.findViewById(R.id.selection_view).isShown());
            // The people list under the map shows the circle's member.
            View decor = root[0].getWindow().getDecorView();
            // A longer limit is given here, as the people list reloads for the new circle.
            SafetyTestSupport.await(() -> KokoSession.labelled(KokoSession.find(decor, PillarHomeView.class), "Bob") != null, 30000);
            assertNotNull(KokoSession.texts(decor).toString(), KokoSession.labelled(KokoSession.find(decor, PillarHomeView.class), "Bob"));
        }
    }

    @Test
    public void theOpenListMarksTheActiveCircle() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            server.state().createCircle(ann.id, "Work");
            CircleSwitcherView bar = bar(server, new RootActivity[1]);

            KokoSession.tap(bar.findViewById(R.id.collapsed_view));
            settle();
            SafetyTestSupport.await(() -> KokoSession.labelled(bar.findViewById(R.id.circles_list), "Work") != null);
            // The label's parent is the row that holds the selected mark, avatar and name, so each
            // row's children are looked up from it.
            View family = (View) KokoSession.labelled(bar.findViewById(R.id.circles_list), "Family").getParent();
            View work = (View) KokoSession.labelled(bar.findViewById(R.id.circles_list), "Work").getParent();

            View mark = family.findViewById(R.id.ic_selected);
            assertTrue(mark.getWidth() + "x" + mark.getHeight(), mark.isShown() && mark.getWidth() > 0 && mark.getHeight() > 0);
            assertNotNull(((ImageView) mark).getDrawable());
            assertFalse(work.findViewById(R.id.ic_selected).isShown());
            View avatar = family.findViewById(R.id.circle_avatar);
            View name = family.findViewById(R.id.circle_name);
            // The name must start at or after the avatar's right edge and have a width, so the two
            // don't overlap.
            assertTrue("the name lies beside the avatar", name.getLeft() >= avatar.getRight() && name.getWidth() > 0);
            // The row's background is looked up one level higher. Index 0 in its parent means it
            // is drawn first, beneath the avatar and name.
            View background = ((View) family.getParent()).findViewById(R.id.circle_row);
            ViewGroup row = (ViewGroup) background.getParent();
            assertEquals("the row's colour lies behind its avatar and name", 0, row.indexOfChild(background));
        }
    }

    @Test
    public void tappingOutsideTheOpenListClosesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            CircleSwitcherView bar = bar(server, new RootActivity[1]);

            KokoSession.tap(bar.findViewById(R.id.collapsed_view));
            settle();
            assertTrue(bar.findViewById(R.id.selection_view).isShown());
            // The fade is the layer shown around the open list; tapping it stands for a tap
            // outside the list.
            KokoSession.tap(bar.findViewById(R.id.background_fade));
            settle();

            assertFalse(bar.findViewById(R.id.selection_view).isShown());
            // The fade must hide with the list, or it would stay over the map and take its taps.
            assertFalse(bar.findViewById(R.id.background_fade).isShown());
        }
    }

    @Test
    public void theOpenListsCreateButtonOpensCircleCreation() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            RootActivity[] root = new RootActivity[1];
            CircleSwitcherView bar = bar(server, root);

            KokoSession.tap(bar.findViewById(R.id.collapsed_view));
            settle();
            KokoSession.tap(bar.findViewById(R.id.create_circle_button));
            // The create screen is awaited on top of the root router's back stack, as the push
            // follows the tap asynchronously.
            SafetyTestSupport.await(() -> KokoSession.top(root[0]) instanceof CircleCreateFragment);

            assertTrue(KokoSession.top(root[0]) instanceof CircleCreateFragment);
        }
    }

    /** The bar's invite button opens the invite code, whose Send shares it. */
    @Test
    public void theInviteCodesSendButtonSharesTheCode() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            RootActivity[] root = new RootActivity[1];
            CircleSwitcherView bar = bar(server, root);
            // image_right is the bar's invite button, already checked in bar() to have a width.
            KokoSession.tap(bar.findViewById(R.id.image_right));
            SafetyTestSupport.await(() -> KokoSession.top(root[0]) instanceof CircleCodeInviteController);
            View invite = KokoSession.top(root[0]).getView();
            // A non-empty code text means the invite code has arrived from the server and the
            // screen is filled in.
            SafetyTestSupport.await(() -> ((TextView) invite.findViewById(R.id.circle_code_text)).length() > 0);

            assertFalse(KokoSession.overlap(invite.findViewById(R.id.btn_send), invite.findViewById(R.id.view_toolbar)));
            // The code is read below the toolbar and the texts that tell about it.
            assertFalse(KokoSession.overlap(invite.findViewById(R.id.circle_code_text), invite.findViewById(R.id.view_toolbar)));
            assertFalse(KokoSession.overlap(invite.findViewById(R.id.circle_code_text), invite.findViewById(R.id.expiration_text)));
            KokoSession.tap(invite.findViewById(R.id.btn_send));

            // Send starts a chooser activity, which Robolectric records instead of showing, so the
            // share is checked through the next started intent.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(root[0]).getNextStartedActivity().getAction());
        }
    }
}
