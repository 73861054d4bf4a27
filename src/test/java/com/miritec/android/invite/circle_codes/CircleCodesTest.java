/*
 * Runs circle-code flows end to end on Robolectric against a backend started for each test. The
 * app is pointed at that backend through the debug API URL preference and signed in with a token
 * it issued. Each test seeds accounts and circles directly in the server state and drives the
 * validate, confirmation or share screen by clicks or lifecycle calls. It then polls with waitFor
 * until the server state or the next started activity shows the result, and try-with-resources
 * closes the server afterwards.
 */
package com.miritec.android.invite.circle_codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.invite.CircleJoinConfirmationActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.ui.CodeInputView;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Circle codes: joining a circle with a code, and sharing a circle's code, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CircleCodesTest {

    /**
     * Creates the account on the server, then stores its id and a freshly issued token as Bearer
     * credentials, so the app's requests go to this server as that user. It also sets
     * AppConfig.flagOne and a fixed ANDROID_ID before any screen is built.
     */
    private static BackendState.Account signIn(BackendStandIn server, String first, String email, String phone) {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        BackendState.Account account = server.state().createAccount(first, "Lee", email, phone, "1", "secret1");
        SettingsProvider.setCredentials(app, account.id, server.state().issueToken(account.id), "Bearer");
        return account;
    }

    /**
     * Polls up to 200 times with a 25 ms sleep, about 5 seconds at most, and never fails on
     * timeout, which leaves the caller's asserts to report it. The last idle runs main-thread work
     * posted after the final check.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedCodeLeadsToConfirmationWhoseJoinAddsTheUserToTheCircle() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account owner = server.state().createAccount("Ann", "Lee", "ann@example.test", "5550100", "1", "pw1");
            BackendState.Circle circle = server.state().createCircle(owner.id, "Family");
            // Gives the circle a known code with an expiry 3600 seconds past the current epoch
            // second, so the typed code has not expired.
            circle.code = "ABC234";
            circle.codeExpiry = System.currentTimeMillis() / 1000 + 3600;
            BackendState.Account me = signIn(server, "Bob", "bob@example.test", "5550101");

            CircleCodeValidateActivity validate = Robolectric.buildActivity(CircleCodeValidateActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CircleCodeValidateActivity.class)).setup().get();
            // Outside onboarding the screen hides "Create new circle" (whose tap only onboarding answers) and the steps' progress.
            assertFalse(validate.findViewById(R.id.create_new_circle_button).isShown());
            assertFalse(validate.findViewById(R.id.progress_bar).isShown());
            ((CodeInputView) validate.findViewById(R.id.circle_code_input_view)).setCode("ABC234");
            validate.findViewById(R.id.submit_button).performClick();
            // The one-element array lets the lambda store the intent it polled, because a lambda
            // may only capture effectively final locals.
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(validate).getNextStartedActivity()) != null);
            assertEquals(CircleJoinConfirmationActivity.class.getName(), next[0].getComponent().getClassName());

            CircleJoinConfirmationActivity confirm = Robolectric.buildActivity(CircleJoinConfirmationActivity.class, next[0]).setup().get();
            confirm.findViewById(R.id.btn_continue).performClick();
            // Both the server-side membership and the screen finishing are polled together,
            // because neither is done when the click returns.
            waitFor(() -> circle.members.containsKey(me.id) && confirm.isFinishing());
            assertTrue(circle.members.containsKey(me.id));
            assertTrue(confirm.isFinishing());
        }
    }

    @Test
    public void shareScreenShowsTheCircleCodeItMade() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account me = signIn(server, "Ann", "ann@example.test", "5550100");
            BackendState.Circle circle = server.state().createCircle(me.id, "Family");

            CircleCodeShareActivity share = Robolectric.buildActivity(CircleCodeShareActivity.class,
                    CircleCodeShareActivity.createIntent(RuntimeEnvironment.getApplication(), circle.id, false)).setup().get();
            TextView code = share.findViewById(R.id.circle_code_text);
            waitFor(() -> circle.code != null && code.getText().length() > 0);
            // The screen splits the code with a hyphen after its third character, so ABC234 shows
            // as ABC-234. The circle starts with no code, so the expected text is read back from
            // the circle.
            assertEquals(circle.code.substring(0, 3) + "-" + circle.code.substring(3), code.getText().toString());
        }
    }

    @Test
    public void aDeepLinkedCodeThatArrivesWhileTheScreenIsPausedIsJoinedWhenItResumes() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account owner = server.state().createAccount("Ann", "Lee", "ann@example.test", "5550100", "1", "pw1");
            BackendState.Circle circle = server.state().createCircle(owner.id, "Family");
            circle.code = "ABC234";
            circle.codeExpiry = System.currentTimeMillis() / 1000 + 3600;
            signIn(server, "Bob", "bob@example.test", "5550101");
            // Resets the shared CircleCodeManager instance before the screen is built, so this
            // test starts from its reset state.
            CircleCodeManager.getInstance(RuntimeEnvironment.getApplication()).reset();

            ActivityController<CircleCodeValidateActivity> controller = Robolectric.buildActivity(CircleCodeValidateActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CircleCodeValidateActivity.class)
                            .putExtra("EXTRA_WAIT_FOR_BRANCH", true)).setup();
            CircleCodeValidateActivity validate = controller.get();
            // This first fragment is the one shown while waiting for the deep-link result; it is
            // kept so the test can later check that it was removed.
            Fragment waiting = validate.getSupportFragmentManager().getFragments().get(0);
            // The branch result is stored while the activity is paused, so the screen must pick it
            // up on resume to reach the confirmation.
            controller.pause();
            CircleCodeManager.getInstance(validate).getRepository().putBranchResult("ABC234", circle.id, true);
            controller.resume();

            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(validate).getNextStartedActivity()) != null);
            assertFalse(waiting.isAdded());
            assertEquals(CircleJoinConfirmationActivity.class.getName(), next[0].getComponent().getClassName());
        }
    }
}
