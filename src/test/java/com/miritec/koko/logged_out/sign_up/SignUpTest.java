/*
 * Walks the sign-up screens of a signed-out RootActivity against a BackendStandIn server, then
 * checks the account the server ends up holding. shown, type and next repeat the same pattern on
 * each screen: wait until the expected controller is on top with an attached view, set text in an
 * EditText within it, then tap the button labelled with R.string.next. The second test skips the
 * screens entirely. It builds a SignUpInteractor directly with trampoline schedulers and a proxy
 * OnboardingApi that always answers with one fixed TokenResponse, dispatches the e-mail step, and
 * reads the stored token back.
 */
package com.miritec.koko.logged_out.sign_up;

import static com.miritec.koko.KokoSession.find;
import static com.miritec.koko.KokoSession.labelled;
import static com.miritec.koko.KokoSession.tap;
import static com.miritec.koko.KokoSession.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.bluelinelabs.conductor.Controller;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailController;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameScreen;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordController;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneController;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.onboarding.api.OnboardingApi;
import com.miritec.onboarding.model.TokenResponse;
import com.miritec.onboarding.util.SignUpUtil;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-out start walks the sign-up screens (phone, name, password, e-mail) and creates the account typed in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** Waits until the given screen is on top with its view in the window. */
    private static View shown(RootActivity root, Class<? extends Controller> screen) {
        // All three conditions must hold, so the returned view belongs to the requested screen and
        // is already in the window. If the wait ends without them, the assertion below fails and
        // names whichever controller is on top.
        SafetyTestSupport.await(() -> screen.isInstance(top(root)) && top(root).getView() != null
                && top(root).getView().isAttachedToWindow());
        assertTrue("on " + top(root), screen.isInstance(top(root)));
        return top(root).getView();
    }

    /** Types into the text field the view holds (the first, for the name screen's first name). */
    private static void type(View field, String text) {
        find(field, EditText.class).setText(text);
    }

    /** Taps the screen's Next button, which the typed text must have enabled. */
    private static void next(View screen) {
        // Finds the button by its localized text rather than by an id. The assertion makes
        // validation that leaves Next disabled fail the test, instead of a tap that silently does
        // nothing.
        View button = labelled(screen, screen.getContext().getString(R.string.next));
        assertTrue("Next is enabled", button.isEnabled());
        tap(button);
    }

    @Test
    public void theLastStepCreatesTheAccountTypedIn() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.pointAt(server);
            RootActivity root = KokoSession.launch();

            View phone = shown(root, SignUpPhoneController.class);
            // A ten-digit number, typed into the phone screen's only field.
            type(phone, "2015550123");
            next(phone);

            View name = shown(root, SignUpNameScreen.class);
            type(name.findViewById(R.id.first_name_edit_text), "Zoe");
            type(name.findViewById(R.id.last_name_edit_text), "Park");
            next(name);

            View password = shown(root, SignUpPasswordController.class);
            type(password.findViewById(R.id.custom_edit_text), "zebra42pass");
            next(password);

            View email = shown(root, SignUpEmailController.class);
            type(email.findViewById(R.id.custom_edit_text), "zoe@mail.example");
            next(email);

            // The account appears on the server some time after the last tap, so the server's
            // state is polled by e-mail before anything is asserted.
            SafetyTestSupport.await(() -> server.state().accountByEmail("zoe@mail.example") != null);
            BackendState.Account zoe = server.state().accountByEmail("zoe@mail.example");
            assertNotNull("no account with the typed e-mail", zoe);
            // The expected full name is the first and last names from the name screen joined by a
            // space: "Zoe" and "Park" give "Zoe Park".
            assertEquals("Zoe Park", zoe.fullName());
            assertTrue("the typed password", zoe.passwordMatches("zebra42pass"));
            // The session switches to the signed-in screens.
            SafetyTestSupport.await(() -> !(top(root) instanceof SignUpEmailController));
            assertFalse(top(root) instanceof SignUpEmailController);
        }
    }

    @Test
    public void aSignUpReplyWithoutAUserStillStoresTheToken() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            android.app.Application app = SafetyTestSupport.pointAt(server);
            RootActivity root = KokoSession.launch();
            // The reply carries only access_token and token_type, with no user object, which is
            // the case this test is named for.
            TokenResponse reply = new com.google.gson.Gson().fromJson("{\"access_token\":\"t1\",\"token_type\":\"Bearer\"}", TokenResponse.class);
            // A dynamic proxy: every call on OnboardingApi, whatever the method or arguments,
            // returns a Single of that same reply.
            OnboardingApi api = (OnboardingApi) java.lang.reflect.Proxy.newProxyInstance(OnboardingApi.class.getClassLoader(),
                    new Class<?>[]{OnboardingApi.class}, (proxy, method, args) -> io.reactivex.Single.just(reply));
            // With trampoline schedulers the work runs on the calling thread, so dispatch has
            // finished by the time the assertion reads the token.
            SignUpInteractor interactor = new SignUpInteractor(Schedulers.trampoline(), Schedulers.trampoline(), new SignUpNavigator(app),
                    null, null, new SignUpUtil(api), app, null, root.getRootController().new SessionSwitcher());
            UserData zoe = new UserData();
            zoe.setFirstName("Zoe");
            zoe.setEmail("zoe@mail.example");
            zoe.setPassword("zebra42pass");
            // Dispatching the EMAIL screen type runs the step that calls the api. The assertion
            // then checks that the reply's access token was saved through SettingsProvider.
            interactor.new ScreenListener().dispatch(SignUpInteractor.SignUpScreenType.EMAIL, zoe, null);
            assertEquals("t1", SettingsProvider.getAccessToken(app));
        }
    }
}
