/*
 * Drives the onboarding that follows sign-in inside a Robolectric RootActivity, using a
 * BackendStandIn server, and checks which Conductor controller sits on top of the router after
 * each click. startOnboarding first builds the activity signed out. It then stores credentials for
 * an account the server knows and switches the session, so the onboarding screens get pushed. Each
 * step after that clicks a button on the top controller's view and polls with waitFor until the
 * expected controller is on top and its view is attached. One test joins another user's circle by
 * its code; the other renames the user's own circle and reaches the share-code step.
 */
package com.miritec.koko.logged_in.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.circlecode.circlecodejoin.CodeInputView;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeScreen;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleBuilder;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeScreen;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroFragment;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationController;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationController;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Post-sign-in onboarding in the app's root activity: the intro, the circle code step, then joining (confirmation, relation step) or naming the circle (share-code step). */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** Runs the main looper (at least once, so posted work such as click debouncing settles) until done, up to 5 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds with a 25 ms sleep each, about 5 s in all. The condition is read
        // after every idle, so even a condition that is already true costs one idle pass. When
        // done never holds, the loop simply ends without failing, so every caller asserts on its
        // own afterwards.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The pause gives other threads time to post their results to the main looper before
            // the next idle drains it.
            Thread.sleep(25);
        }
    }

    /** The root screen of a signed-out start, then the session switch a sign-up makes with the map tour held back. */
    private static Router startOnboarding(BackendStandIn server, BackendState.Account me) throws Exception {
        Application app = SafetyTestSupport.pointAt(server);
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class).setup();
        // This condition is never true, so the call always spends the full ~5 s running the looper
        // and lets the signed-out start settle.
        waitFor(() -> false);
        // The credentials go in only after the signed-out start has settled, and the token is one
        // the server issued for this account's id.
        SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
        // The SessionSwitcher is an inner class, so it must be created from this activity's root
        // controller instance.
        root.get().getRootController().new SessionSwitcher().switchSession(true);
        Router router = root.get().getRouter();
        // Both conditions are needed. Checking the size first keeps top() from reading an empty
        // backstack, and shown() ensures the returned router's top view can take clicks.
        waitFor(() -> router.getBackstackSize() > 0 && shown(top(router)));
        return router;
    }

    /**
     * The last backstack entry is the top. On an empty backstack this asks for index -1 and
     * throws, which is why callers check the size first.
     */
    private static Controller top(Router router) {
        return router.getBackstack().get(router.getBackstackSize() - 1).controller();
    }

    /** The controller's view is in the window, so its presenter holds it. */
    private static boolean shown(Controller controller) {
        return controller.getView() != null && controller.getView().isAttachedToWindow();
    }

    @Test
    public void introCircleCodeAndJoinLeadToTheCreatorRelationStep() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account me = server.state().createAccount("Ann", "Lee", "ann@example.test", "5550100", "1", "pw1");
            server.state().createCircle(me.id, "Ann's Circle");
            Router router = startOnboarding(server, me);
            // Checks the bottom entry, so the intro is found even if more screens have been pushed
            // above it.
            assertTrue(router.getBackstack().get(0).controller() instanceof IntroFragment);

            top(router).getView().findViewById(R.id.btn_continue).performClick();
            waitFor(() -> top(router) instanceof CodeScreen && shown(top(router)));
            assertTrue(top(router) instanceof CodeScreen);

            // Bob's circle code, checked by the backend, leads to the join confirmation and then the relation step.
            BackendState.Account bob = server.state().createAccount("Bob", "Ray", "bob@example.test", "5550111", "1", "pw2");
            // Bob's circle gets a known code and an expiry one hour ahead, in epoch seconds (now /
            // 1000 + 3600), so the code typed below is still valid when the server checks it.
            BackendState.Circle family = server.state().createCircle(bob.id, "Family");
            family.code = "ABC234";
            family.codeExpiry = System.currentTimeMillis() / 1000 + 3600;
            ((CodeInputView) top(router).getView().findViewById(R.id.circle_code_input_view)).setCode("ABC234");
            top(router).getView().findViewById(R.id.submit_button).performClick();
            waitFor(() -> top(router) instanceof JoinConfirmationController && shown(top(router)));
            assertTrue(top(router) instanceof JoinConfirmationController);
            // The join confirmation's button leads on to the relation step.
            top(router).getView().findViewById(R.id.btn_join).performClick();
            waitFor(() -> top(router) instanceof CreatorRelationController && shown(top(router)));
            assertTrue(top(router) instanceof CreatorRelationController);
        }
    }

    @Test
    public void createRouteNamesTheCircleAndLeadsToTheShareCodeStep() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account me = server.state().createAccount("Ann", "Lee", "ann@example.test", "5550100", "1", "pw1");
            BackendState.Circle circle = server.state().createCircle(me.id, "Ann's Circle");
            Router router = startOnboarding(server, me);
            top(router).getView().findViewById(R.id.btn_continue).performClick();
            waitFor(() -> top(router) instanceof CodeScreen && shown(top(router)));

            // Takes the create route off the code screen instead of entering a code.
            top(router).getView().findViewById(R.id.create_new_circle_button).performClick();
            waitFor(() -> top(router) instanceof NameCircleBuilder && shown(top(router)));
            ((TextFieldFormView) top(router).getView().findViewById(R.id.circle_name_edit_text)).setText("Lee Family");
            top(router).getView().findViewById(R.id.btn_save).performClick();
            waitFor(() -> top(router) instanceof ShareCodeScreen && shown(top(router)));

            // The rename lands on the same circle object the server created for Ann, so reading
            // its name checks what the save step sent.
            assertEquals("Lee Family", circle.name);
            assertTrue(top(router) instanceof ShareCodeScreen);
        }
    }
}
