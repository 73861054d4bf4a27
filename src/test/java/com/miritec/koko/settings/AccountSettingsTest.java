/*
 * Tests each account settings screen of the root activity against a BackendStandIn server whose
 * state records the test reads directly. Before every test, signIn starts the server, sets debug
 * flags, points the API URL at the server, binds the unpaid billing service and builds the
 * activity. It then creates the account and circle, stores credentials and the active circle, and
 * switches the root into the signed-in session; stop closes the server after each test. Each test
 * pushes a controller on the root router, waits for the member's value to load, edits a field,
 * saves and polls the server's record until it changes.
 */
package com.miritec.koko.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.android.vending.billing.UnpaidBillingService;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.edit_profile.EditProfileScreen;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.settings.change_password.ChangePasswordController;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameBuilder;
import com.miritec.koko.settings.delete_account.DeleteAccountViewFactory;
import com.miritec.koko.settings.edit_email.EditEmailController;
import com.miritec.koko.settings.edit_phone.EditPhoneScreen;
import com.miritec.koko.utilities.country_picker.PhoneEntryFlagView;
import com.miritec.koko.webview.WebViewController;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The settings screens of the koko root, signed in against the backend stand-in: each loads the signed-in member
 * (or the circle) and saves its change through the model stores.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * The server and the account and circle records are created afresh for every test. The app's
     * saves update these records, so the tests read their fields to see what reached the server.
     */
    private BackendStandIn server;
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendState.Account user;
    private BackendState.Circle circle;
    private RootActivity root;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        // Set before the activity is built, so the app reads this device id from the start.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The debug build's flags: the application copies flagOne into debug at start, before this test runs.
        AppConfig.flagOne = AppConfig.debug = true;
        // The debug API URL must be stored before buildActivity, so the app's requests go to this
        // server's base URL.
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        // The device's Play billing service is the unpaid stand-in (Robolectric would hand the premium manager a null binder).
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PremiumStatus.getServiceIntent(),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new UnpaidBillingService());
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The account and circle exist only on the server; the credentials and active circle id
        // stored below are what tie the app's session to them.
        user = server.state().createAccount("Ann", "Lee", "ann@mail.example", "+16502530000", "1", "secret1");
        circle = server.state().createCircle(user.id, "Family");
        // What a sign-in stores, then the root's switch to the signed-in session.
        SettingsProvider.setCredentials(app, user.id, server.state().issueToken(user.id), "Bearer");
        SettingsProvider.setStrings(app, "active_circle_id", circle.id);
        // SessionSwitcher is an inner class, so it is created through the root controller
        // instance. Passing true switches to the signed-in session using the stored credentials.
        root.getRootController().new SessionSwitcher().switchSession(true);
        // A condition that never holds makes waitFor simply run all 50 rounds, about five seconds
        // of looper idling, while the session loads.
        waitFor(() -> false, 50);
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Alternates idling the main looper and sleeping 100 ms for up to `tenths` rounds, stopping
     * once done holds; 200 rounds is about 20 s. It returns silently on timeout, so every test
     * asserts afterwards.
     */
    private static void waitFor(BooleanSupplier done, int tenths) throws InterruptedException {
        for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /** Pushes the screen on the root router and waits until the signed-in member's value shows in the field. */
    private View open(Controller screen, int fieldId) throws InterruptedException {
        root.getRouter().pushController(RouterTransaction.with(screen));
        // A field counts as loaded once it holds non-empty text, because the screen shows the
        // member's or circle's value after the server answers.
        waitFor(() -> screen.getView() != null && !text(screen.getView(), fieldId).isEmpty(), 200);
        return screen.getView();
    }

    private static String text(View screen, int fieldId) {
        View field = screen.findViewById(fieldId);
        // Any field that is not a TextFieldFormView is cast to PhoneEntryFlagView. A missing id
        // gives null and ends in a NullPointerException, and any other view type throws
        // ClassCastException.
        return field instanceof TextFieldFormView ? ((TextFieldFormView) field).getText()
                : ((PhoneEntryFlagView) field).getNationalNumber();
    }

    private void save(View screen, BooleanSupplier saved) throws InterruptedException {
        // Only clicks save; the caller's condition decides when the server has the change, checked
        // for up to 200 rounds.
        screen.findViewById(R.id.action_save).performClick();
        waitFor(saved, 200);
    }

    @Test
    public void editEmailSavesTheNewAddress() throws Exception {
        View screen = open(new EditEmailController(), R.id.email_edit_text);
        assertEquals("ann@mail.example", text(screen, R.id.email_edit_text));

        ((TextFieldFormView) screen.findViewById(R.id.email_edit_text)).setText("ann@new.example");
        save(screen, () -> "ann@new.example".equals(user.email));

        assertEquals("ann@new.example", user.email);
    }

    @Test
    public void editPhoneSavesTheNewNumber() throws Exception {
        View screen = open(new EditPhoneScreen(), R.id.edit_phone_number);
        // The field shows the national part of the stored number, without its country prefix, and
        // the save is checked against user.phone in that national form.
        assertEquals("6502530000", text(screen, R.id.edit_phone_number));

        ((PhoneEntryFlagView) screen.findViewById(R.id.edit_phone_number)).setNationalNumber("6502530001");
        save(screen, () -> "6502530001".equals(user.phone));

        assertEquals("6502530001", user.phone);
    }

    @Test
    public void editProfileSavesTheNewName() throws Exception {
        View screen = open(new EditProfileScreen(), R.id.first_name_edit_text);
        assertEquals("Ann", text(screen, R.id.first_name_edit_text));

        ((TextFieldFormView) screen.findViewById(R.id.first_name_edit_text)).setText("Anna");
        save(screen, () -> "Anna".equals(user.firstName));

        assertEquals("Anna", user.firstName);
        // The unchanged last name shows the save changed only the first name.
        assertEquals("Lee", user.lastName);
    }

    @Test
    public void theCameraOnEditProfileOffersAPhoto() throws Exception {
        View screen = open(new EditProfileScreen(), R.id.first_name_edit_text);
        View camera = screen.findViewById(R.id.camera_image_view);
        KokoSession.idle(100); // a layout pass
        assertFalse(KokoSession.overlap(camera, screen.findViewById(R.id.first_name_edit_text)));
        assertFalse(KokoSession.overlap(screen.findViewById(R.id.first_name_edit_text), screen.findViewById(R.id.last_name_edit_text)));

        // Camera permission is granted before the tap, and the chooser intent is then read from
        // the activity's queue of started activities.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        KokoSession.tap(camera);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(root).getNextStartedActivity().getAction());
    }

    @Test
    public void renameCircleSavesTheNewName() throws Exception {
        // As the circle settings' router opens it, for the circle being modified.
        ViewState screen = new EditCircleNameBuilder((AppComponent) app).createScreen(circle.id);
        // The builder returns a ViewState, and its controller is pushed just like the other
        // screens.
        View view = open(((ControllerScreen) screen).getController(), R.id.edit_circle_name);
        assertEquals("Family", text(view, R.id.edit_circle_name));

        ((TextFieldFormView) view.findViewById(R.id.edit_circle_name)).setText("The Lees");
        save(view, () -> "The Lees".equals(circle.name));

        assertEquals("The Lees", circle.name);
    }

    @Test
    public void changePasswordNeedsTheCurrentOneAndSavesTheNewOne() throws Exception {
        Controller controller = new ChangePasswordController();
        root.getRouter().pushController(RouterTransaction.with(controller));
        // Five rounds, about half a second, for the view to be created. No load condition is used
        // because the password fields start empty.
        waitFor(() -> false, 5);
        View screen = controller.getView();
        ((TextFieldFormView) screen.findViewById(R.id.password_current_edit_text)).setText("secret1");
        ((TextFieldFormView) screen.findViewById(R.id.password_new_edit_text)).setText("secret22");
        ((TextFieldFormView) screen.findViewById(R.id.password_new_retype_edit_text)).setText("secret22");
        save(screen, () -> user.passwordMatches("secret22"));

        assertTrue(user.passwordMatches("secret22"));
    }

    @Test
    public void changePasswordWithoutTheCurrentOneSendsNothing() throws Exception {
        Controller controller = new ChangePasswordController();
        root.getRouter().pushController(RouterTransaction.with(controller));
        waitFor(() -> false, 5);
        View screen = controller.getView();
        ((TextFieldFormView) screen.findViewById(R.id.password_new_edit_text)).setText("secret22");
        ((TextFieldFormView) screen.findViewById(R.id.password_new_retype_edit_text)).setText("secret22");
        String refused = app.getString(R.string.password_is_incorrect_please_try_again);
        screen.findViewById(R.id.action_save).performClick();
        // Polls for up to five seconds for the refusal text, and the assertion below then requires
        // it never appeared.
        waitFor(() -> KokoSession.labelled(screen, refused) != null, 50);

        assertNull(KokoSession.labelled(screen, refused));
    }

    @Test
    public void forgotPasswordOnChangePasswordOpensTheResetPage() throws Exception {
        Controller controller = new ChangePasswordController();
        root.getRouter().pushController(RouterTransaction.with(controller));
        waitFor(() -> false, 5);
        View forgot = controller.getView().findViewById(R.id.forgot_password_text_view);
        assertFalse(KokoSession.overlap(forgot, controller.getView().findViewById(R.id.password_current_edit_text)));

        KokoSession.tap(forgot);
        waitFor(() -> KokoSession.top(root) instanceof WebViewController, 50);
        assertTrue(KokoSession.top(root) instanceof WebViewController);
    }

    @Test
    public void deleteAccountRemovesItAndReturnsToTheIntro() throws Exception {
        Controller controller = new DeleteAccountViewFactory();
        root.getRouter().pushController(RouterTransaction.with(controller));
        waitFor(() -> false, 10);

        KokoSession.tap(controller.getView().findViewById(R.id.delete_account_button));
        // Once the account is gone from the server, ten more rounds let the root start the
        // activity that follows.
        waitFor(() -> !server.state().accounts().contains(user), 200);
        waitFor(() -> false, 10);

        assertFalse(server.state().accounts().contains(user));
        Intent next = shadowOf(root).getNextStartedActivity();
        // The next started activity must be the intro, checked by its component's class name.
        assertEquals(FueIntroActivity.class.getName(), next.getComponent().getClassName());
    }
}
