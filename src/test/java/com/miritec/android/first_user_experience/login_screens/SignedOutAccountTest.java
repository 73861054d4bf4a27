/*
 * Walks the signed-out first-run screens against a fresh BackendStandIn per test: intro buttons,
 * email and phone sign-in, password visibility toggles, the phone claim's texted code, and account
 * creation from the profile step, including a taken email. Screens reached through a static launch
 * helper are launched from a bare FragmentActivity host, and start then builds the real screen
 * from the intent the host recorded. await runs requested UpdateService starts and drains the main
 * looper until a condition holds. stop waits for AsyncTask's serial executor, which is shared
 * across tests, to empty before it closes the server.
 */
package com.miritec.android.first_user_experience.login_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.first_user_experience.account.ClaimPhoneActivity;
import com.miritec.android.first_user_experience.ui.OnboardingSmsConfirmationActivity;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.ui.MainMapActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** Account, signed out: the first-run screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignedOutAccountTest {

    private BackendStandIn server;
    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        // Each test gets its own server.
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Gives the device a fixed Android ID before any screen starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The device's own setup (Firebase from the app's services config) that the host lacks
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                .setApiKey("AIza" + "0".repeat(35)).setProjectId("local").build());
        // Each test is a new process: UserManager is a process singleton that keeps the first context it was given.
        Field userManager = UserManager.class.getDeclaredField("instance");
        // Reflection clears the private static field, so the next UserManager lookup builds a new
        // instance with this test's application.
        userManager.setAccessible(true);
        userManager.set(null, null);
        // and the REST client, built once per process, keeps the previous test's stand-in address
        Life360Platform.setInterfaces(null, null);
        // Both settings must be in place before any screen sends a request, so that requests go to
        // this test's server.
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
    }

    @After
    public void stop() throws Exception {
        // AsyncTask's serial executor outlives the test: let this test's tasks finish (a sign-up waits in
        // UpdateService.waitForAllCircles for the circle load) before the next test queues its own
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        // The FutureTask queued last runs only after every task already on the serial executor, so
        // isDone marks that the executor has emptied. The server closes only after that, while
        // this test's tasks are finished.
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        await(drained::isDone);
        server.close();
    }

    /** Waits for the app's background work, running the UpdateService starts as the device would. */
    void await(BooleanSupplier done) throws InterruptedException {
        // Each pass checks the condition, runs and consumes every queued service start, fails once
        // past the 20 s deadline, drains the main looper, then sleeps 20 ms. Intents for services
        // other than UpdateService are dropped. UpdateService intents get one onStartCommand with
        // flags 0 and start id 1, since Robolectric only records starts.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                if (service.getComponent() != null && UpdateService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Builds the activity from a recorded intent and takes it through create, start and resume.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void loadingTheActiveCircleOfANewAccountWithNoCircleReturns() throws Exception {
        // Sets credentials without creating any account or circle on the server. The test passes
        // if ensureCircleLoaded returns within await's 20 s.
        SettingsProvider.setCredentials(app, "u1", "abc", "Bearer");
        FutureTask<Void> loaded = new FutureTask<>(() -> { UpdateService.ensureCircleLoaded(app); return null; });
        // Runs on its own thread so the test thread stays free for await, which serves
        // UpdateService starts and the main looper while it waits.
        new Thread(loaded).start();
        await(loaded::isDone);
    }

    @Test
    public void introSignInOpensThePhoneScreenInSignInMode() throws Exception {
        FueIntroActivity intro = Robolectric.buildActivity(FueIntroActivity.class).setup().get();
        // await polls for the view rather than assuming it exists right after setup.
        await(() -> intro.findViewById(R.id.button_sign_in) != null);
        KokoSession.tap(intro.findViewById(R.id.button_sign_in));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(CreateAccountPhoneActivity.class.getName(), next.getComponent().getClassName());
        // Sign in must open the same phone screen as Get started, marked by this boolean extra set
        // to true.
        assertTrue(next.getBooleanExtra("CreateAccountPhoneActivity.EXTRA_SIGN_IN", false));
    }

    @Test
    public void introGetStartedOpensThePhoneScreen() throws Exception {
        FueIntroActivity intro = Robolectric.buildActivity(FueIntroActivity.class).setup().get();
        await(() -> intro.findViewById(R.id.button_get_started) != null);
        KokoSession.tap(intro.findViewById(R.id.button_get_started));
        assertEquals(CreateAccountPhoneActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInWithEmailAndPasswordStartsTheSession() throws Exception {
        BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", null, null, "secret1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // launchSignIn only records a start on the host. start then builds the email screen from
        // that intent, the pattern used for each step below.
        CreateAccountEmailActivity.launchSignIn(host, null, UserProfileData.newBuilder().build());
        CreateAccountEmailActivity email = start(CreateAccountEmailActivity.class, shadowOf(host).getNextStartedActivity());
        ((EditText) email.findViewById(R.id.email_edit_text)).setText("ann@mail.example");
        // The password screen's start is taken right after the click, with no await.
        email.findViewById(R.id.btn_continue).performClick();

        SignInPasswordActivity password = start(SignInPasswordActivity.class, shadowOf(email).getNextStartedActivity());
        ((EditText) password.findViewById(R.id.password_edit_text)).setText("secret1");
        KokoSession.tap(password.findViewById(R.id.btn_continue));
        // The map's start is recorded only after the sign-in answers, so the test waits for it.
        await(() -> shadowOf(password).peekNextStartedActivity() != null);

        // After an email sign-in the not-you link must stay hidden.
        assertFalse(password.findViewById(R.id.not_you_text).isShown());
        assertEquals(ann.id, SettingsProvider.getActiveUserId(app));
        assertEquals(MainMapActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEyeOnTheSignInPasswordScreenHidesThePassword() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SignInPasswordActivity.startWithEmail(host, UserProfileData.newBuilder().setEmail("ann@mail.example").build());
        SignInPasswordActivity password = start(SignInPasswordActivity.class, shadowOf(host).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        KokoSession.tap(password.findViewById(R.id.password_hide_image));
        // A PasswordTransformationMethod on the field means its text is masked after the tap.
        assertTrue(((EditText) password.findViewById(R.id.password_edit_text)).getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void notYouOnThePhoneSignInPasswordScreenOpensTheClaim() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opens the password screen for a phone number with country code 1 and the first name Bea;
        // no account is created for it here.
        FueNavigator.startSignInPassword(host, 1, "4155550123", "Bea");
        SignInPasswordActivity password = start(SignInPasswordActivity.class, shadowOf(host).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        KokoSession.tap(password.findViewById(R.id.not_you_text));
        assertEquals(ClaimPhoneActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theClaimsTextedCodeResentTypedAndContinuedVerifiesThePhone() throws Exception {
        // Bea has a phone number but no email.
        BackendState.Account bea = server.state().createAccount("Bea", "Kim", null, "4155550123", "1", "secret2");
        // a finger presses Send code on the claim screen
        ClaimPhoneActivity claim = start(ClaimPhoneActivity.class, ClaimPhoneActivity.createIntent(app, "4155550123", 1));
        View send = KokoSession.labelled(claim.getWindow().getDecorView(), "Send code");
        assertNotNull("no Send code on the claim screen", send);
        KokoSession.touch(claim.getWindow().getDecorView(), send);
        OnboardingSmsConfirmationActivity sms = start(OnboardingSmsConfirmationActivity.class, shadowOf(claim).getNextStartedActivity());
        // The first texted code has to reach the server's outbox; size 1 means exactly one message
        // so far.
        await(() -> server.state().outbox().size() == 1);
        assertTrue("no Continue and Resend code on screen", KokoSession.texts(sms.getWindow().getDecorView()).containsAll(List.of("Continue", "Resend code")));

        // a finger presses Resend code, types the newest code and presses Continue
        KokoSession.touch(sms.getWindow().getDecorView(), sms.findViewById(R.id.smsResendCode));
        // Resend must queue a second message, and its code is the one typed.
        await(() -> server.state().outbox().size() == 2);
        // Every non-digit is stripped from the second message, so a text such as "Code: 12-34"
        // would be typed as 1234.
        KokoSession.type(sms.findViewById(R.id.smsCodeEditText), server.state().outbox().get(1).text().replaceAll("\\D", ""));
        KokoSession.touch(sms.getWindow().getDecorView(), sms.findViewById(R.id.button_verify));
        await(sms::isFinishing);
        // Verifying must finish the confirmation screen with RESULT_OK and mark Bea's phone
        // verified on the server.
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        assertTrue(bea.phoneVerified);
    }

    @Test
    public void continueOnTheCreateAccountPasswordScreenOpensTheEmailStep() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateAccountPasswordActivity.launch(host, null, UserProfileData.newBuilder().build());
        CreateAccountPasswordActivity password = start(CreateAccountPasswordActivity.class, shadowOf(host).getNextStartedActivity());
        ((EditText) password.findViewById(R.id.password_edit_text)).setText("secret6");
        shadowOf(Looper.getMainLooper()).idle();
        // Idling before the tap lets work posted during setup and setText run first. The email
        // step's start is then read right away, with no network wait.
        KokoSession.tap(password.findViewById(R.id.btn_continue));
        assertEquals(CreateAccountEmailActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEyeOnTheCreateAccountPasswordScreenHidesThePassword() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateAccountPasswordActivity.launch(host, null, UserProfileData.newBuilder().build());
        CreateAccountPasswordActivity password = start(CreateAccountPasswordActivity.class, shadowOf(host).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        KokoSession.tap(password.findViewById(R.id.password_hide_image));
        assertTrue(((EditText) password.findViewById(R.id.password_edit_text)).getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void signInWithPhoneLooksUpTheNumberThenSignsIn() throws Exception {
        BackendState.Account bea = server.state().createAccount("Bea", "Kim", null, "4155550123", "1", "secret2");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateAccountPhoneActivity.launchSignIn(host, null, UserProfileData.newBuilder().build());
        CreateAccountPhoneActivity phone = start(CreateAccountPhoneActivity.class, shadowOf(host).getNextStartedActivity());
        // Country code 1 plus the ten digits typed into the phone field. The number is looked up
        // on the server before the password screen starts, hence the wait.
        phone.phoneEntryView.setCountryCode(1);
        KokoSession.type(phone.findViewById(R.id.edit_text_phone), "4155550123");
        KokoSession.tap(phone.continueButton);
        await(() -> shadowOf(phone).peekNextStartedActivity() != null);

        SignInPasswordActivity password = start(SignInPasswordActivity.class, shadowOf(phone).getNextStartedActivity());
        ((EditText) password.findViewById(R.id.password_edit_text)).setText("secret2");
        KokoSession.tap(password.findViewById(R.id.btn_continue));
        await(() -> shadowOf(password).peekNextStartedActivity() != null);

        assertEquals(bea.id, SettingsProvider.getActiveUserId(app));
        assertEquals(MainMapActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createAccountFromTheProfileStepMakesTheAccount() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The profile step receives the phone, password and email already collected; only the
        // first name is typed.
        CreateAccountProfileActivity.startWithLoadingResult(host, null, UserProfileData.newBuilder()
                .setCountryCode(1).setPhoneNumber("4155550188").setPassword("secret3").setEmail("cy@mail.example").build());
        CreateAccountProfileActivity profile = start(CreateAccountProfileActivity.class, shadowOf(host).getNextStartedActivity());
        ((EditText) profile.findViewById(R.id.name_edit_text)).setText("Cy");
        KokoSession.tap(profile.findViewById(R.id.btn_save));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);

        // The server must now hold an account with that email, the typed name and the given phone,
        // and it must be the active user.
        BackendState.Account cy = server.state().accountByEmail("cy@mail.example");
        assertEquals("Cy", cy.firstName);
        assertEquals("4155550188", cy.phone);
        assertEquals(cy.id, SettingsProvider.getActiveUserId(app));
        assertEquals(MainMapActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheProfilePhotoOpensThePictureChooser() throws Exception {
        // Camera permission is granted beforehand; the photo tap must then start a chooser intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateAccountProfileActivity.startWithLoadingResult(host, null, UserProfileData.newBuilder().setPassword("secret3").build());
        CreateAccountProfileActivity profile = start(CreateAccountProfileActivity.class, shadowOf(host).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        KokoSession.tap(profile.findViewById(R.id.profile_image));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(profile).getNextStartedActivity().getAction());
    }

    @Test
    public void takenEmailOnTheProfileStepAsksForANewEmailAndKeepsTheName() throws Exception {
        // Dee already owns this email, so the profile that follows reuses a taken address.
        server.state().createAccount("Dee", "Old", "dee@mail.example", null, null, "secret4");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateAccountProfileActivity.startWithLoadingResult(host, null, UserProfileData.newBuilder()
                .setCountryCode(1).setPhoneNumber("4155550177").setPassword("secret5").setEmail("dee@mail.example").build());
        CreateAccountProfileActivity profile = start(CreateAccountProfileActivity.class, shadowOf(host).getNextStartedActivity());
        ((EditText) profile.findViewById(R.id.name_edit_text)).setText("Eve");
        KokoSession.tap(profile.findViewById(R.id.btn_save));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // A taken email must lead to the email step rather than to the map.
        assertEquals(CreateAccountEmailActivity.class.getName(), shadowOf(profile).peekNextStartedActivity().getComponent().getClassName());

        CreateAccountEmailActivity email = start(CreateAccountEmailActivity.class, shadowOf(profile).getNextStartedActivity());
        ((EditText) email.findViewById(R.id.email_edit_text)).setText("eve@mail.example");
        email.findViewById(R.id.btn_continue).performClick();

        // The email step returns to a new profile screen, and the name typed earlier must survive
        // the round trip. No further tap or dialog answer comes before the wait for the map.
        CreateAccountProfileActivity again = start(CreateAccountProfileActivity.class, shadowOf(email).getNextStartedActivity());
        assertEquals("Eve", ((EditText) again.findViewById(R.id.name_edit_text)).getText().toString());
        await(() -> shadowOf(again).peekNextStartedActivity() != null);

        BackendState.Account eve = server.state().accountByEmail("eve@mail.example");
        assertEquals("Eve", eve.firstName);
        assertEquals(eve.id, SettingsProvider.getActiveUserId(app));
        assertEquals(MainMapActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
