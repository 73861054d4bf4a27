/*
 * Drives the connected-home screens and services under Robolectric against a BackendStandIn server
 * that is started fresh before each test and closed after it. The setup points the app's API base
 * URL at that server, seeds an account and a circle, stores an issued token and a local user, then
 * runs UpdateService until the circle is cached locally and made active. Each test then builds
 * activities or services directly, acts through views or KokoSession, and checks two sides: what
 * the app started or showed, and the JSON the server state now holds. Asynchronous work is awaited
 * by polling with waitFor, which idles the main looper between checks so that posted UI work can
 * run.
 */
package com.miritec.android.ui.adt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.managers.ActionRequestSender;
import com.miritec.android.services.IOTIntentService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.views.CountryCodeSelectorView;
import com.miritec.android.ui.iot.HomeControlsActivity;
import com.miritec.iot.IotManager;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The connected home (ADT): the lead form, and signing in to ADT then arming from a notification action. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedHomeTest {

    /**
     * Started in signIn and closed in stop, so every test talks to its own server and its own
     * seeded state.
     */
    private BackendStandIn server;
    private Application app;
    /**
     * The signed-in account; its id is the key of the per-user connected-home JSON in the server
     * state.
     */
    private BackendState.Account user;
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Gives the device a fixed Settings.Secure.ANDROID_ID in Robolectric's content resolver
        // before any app code reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        // Routes the app's API calls to the server started above; it has to come before anything
        // that talks to the backend, such as the UpdateService run below.
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        user = server.state().createAccount("Ann", "Lee", "ann@mail.example", null, null, "secret1");
        circle = server.state().createCircle(user.id, "Family");
        // Clears cached user data first, so the credentials and user stored next start from an
        // empty store.
        UserManager.getInstance(app).clearData();
        // The token is issued by the same server state, so the app's authenticated requests are
        // accepted by that server.
        SettingsProvider.setCredentials(app, user.id, server.state().issueToken(user.id), "Bearer");
        // Builds the local user from a minimal JSON object; the lead test expects these same first
        // name, last name and email values in the lead it submits.
        UserManager.getInstance(app).setUser(User.fromJson(new JSONObject().put("id", user.id)
                .put("firstName", "Ann").put("lastName", "Lee").put("loginEmail", "ann@mail.example")));
        // Runs UpdateService once with the all-circles intent: create, then one startCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        // The circle fetch finishes asynchronously, so the circle can only be made active once it
        // is in the local cache.
        waitFor(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Checks the condition before each of up to 400 rounds; each round idles the main looper and
     * sleeps 25 ms, which is about 10 seconds of sleeping in all. If the condition already holds,
     * it returns at once; if it still fails after the last round, the final assertTrue fails with
     * "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            // Main-thread work posted by background callbacks only runs when the looper is idled
            // here, so the UI changes it makes become visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Fills in and submits the lead form, then checks the lead body the server received and that
     * the thanks screen follows.
     */
    @Test
    public void aSubmittedLeadReachesTheBackendAndThanksTheUser() throws Exception {
        ADTLeadgenFormActivity form = Robolectric.buildActivity(ADTLeadgenFormActivity.class).setup().get();
        CountryCodeSelectorView phone = form.findViewById(R.id.edit_phone_number);
        // Country code 1 and the ten typed digits are expected to reach the server as one string
        // led by + and the code, as the phoneNumber assertion below checks.
        phone.setCountryCode(1);
        phone.getPhoneNumberEditText().setText("6502530000");
        ((EditText) form.findViewById(R.id.zipcode)).setText("94107");

        // The lead reaches the server some time after this press, so the next step polls for it
        // instead of reading at once.
        KokoSession.tap(form.findViewById(R.id.submit_button));

        waitFor(() -> !server.state().connectedHomeLeads.isEmpty());
        // Index 0 is the first lead the server received.
        JsonObject lead = server.state().connectedHomeLeads.get(0);
        assertEquals("Ann", lead.get("firstName").getAsString());
        assertEquals("Lee", lead.get("lastName").getAsString());
        assertEquals("ann@mail.example", lead.get("email").getAsString());
        assertEquals("+16502530000", lead.get("phoneNumber").getAsString());
        assertEquals("94107", lead.get("zip").getAsString());
        // No partner name is typed on the form; the app sets the adt value itself.
        assertEquals("adt", lead.get("partnerName").getAsString());
        // The thanks screen starts only after the server has answered, so the test peeks without
        // consuming until an intent appears, then takes it with getNextStartedActivity.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent thanks = shadowOf(form).getNextStartedActivity();
        assertEquals(ADTLeadgenThanksActivity.class.getName(), thanks.getComponent().getClassName());

        // a finger on the thanks screen's OK closes it
        ADTLeadgenThanksActivity shown = Robolectric.buildActivity(ADTLeadgenThanksActivity.class, thanks).setup().get();
        // KokoSession.labelled searches the decor view for a view labelled OK; a null result means
        // no such view, which the next assertion reports.
        View ok = KokoSession.labelled(shown.getWindow().getDecorView(), "OK");
        assertNotNull("no OK on the thanks screen", ok);
        // touch is given the decor view as the root as well as the target, unlike tap on the form
        // above.
        KokoSession.touch(shown.getWindow().getDecorView(), ok);
        // isFinishing turning true shows that the press closed the screen.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void forgotPasswordOnTheAdtLoginOpensTheResetPage() throws Exception {
        // The tap is made only once loginFormView is visible, the state in which the test uses the
        // form.
        ADTLoginActivity login = Robolectric.buildActivity(ADTLoginActivity.class).setup().get();
        waitFor(() -> login.loginFormView.getVisibility() == View.VISIBLE);

        KokoSession.tap(login.findViewById(R.id.forgot_password));

        // The page intent is read straight after the tap, with no polling.
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The expected URL comes from the app's own string resource rather than a literal, so the
        // test follows any change to that resource.
        assertEquals(app.getString(R.string.adt_forgot_password_url), page.getDataString());
    }

    /**
     * Signs in with partner credentials the server accepts and expects the PIN creation screen
     * next. It then sends the arm-away action to IOTIntentService and waits for the server's panel
     * to become armed and for a notification carrying the armed text.
     */
    @Test
    public void afterSigningInToAdtTheArmAwayActionArmsThePanel() throws Exception {
        // Creates a place in the circle; its id ties the site and the panel device in the seeded
        // JSON to this place.
        BackendState.Place home = server.state().createPlace(circle, user.id, "Home", 37.77, -122.41, 150f);
        // connectedHomeLogins maps a partner username to its password; the sign-in below types
        // this pair.
        server.state().connectedHomeLogins.put("ann.pulse", "pulse123");
        // Seeds the account's connected-home JSON: the adt integration is available and enabled,
        // with one site and one panel device on the home place, and the panel starts disarmed.
        // Keys are unquoted and strings use single quotes, which Gson's JsonParser accepts because
        // it parses leniently.
        server.state().connectedHome.put(user.id, new JsonParser().parse("{integrations: {adt: {available: true,"
                + " enabled: true, sites: [{id: 'site1', placeId: '" + home.id + "'}], system: {devices: [{id: 'panel1',"
                + " kind: 'panel', name: 'Panel', placeId: '" + home.id + "', armed: false}]}}}}").getAsJsonObject());

        ADTLoginActivity login = Robolectric.buildActivity(ADTLoginActivity.class).setup().get();
        waitFor(() -> login.loginFormView.getVisibility() == View.VISIBLE);
        // usernameEditText, passwordEditText and signInButton are fields of the activity that the
        // test reads directly.
        login.usernameEditText.setText("ann.pulse");
        login.passwordEditText.setText("pulse123");
        KokoSession.tap(login.signInButton);
        // Sign-in goes to the server and back, so the next screen is awaited with peek before it
        // is consumed.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ADTCreatePinActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The action is the package name followed by the .CustomIntent suffix, and the extras name
        // the place and circle the action applies to.
        Intent armAway = new Intent(app, IOTIntentService.class)
                .setAction(app.getPackageName() + ".CustomIntent.ACTION_CONNECTED_HOME_ARM_AWAY")
                .putExtra("EXTRA_PLACE_ID", home.id)
                .putExtra("EXTRA_CIRCLE_ID", circle.id);
        // Drives the service directly with a single start command, the same way the setup runs
        // UpdateService.
        Robolectric.buildService(IOTIntentService.class, armAway).create().startCommand(0, 1);

        // panel is the object held inside the server state, so later reads see the changes the
        // server makes when it handles the arm request.
        JsonObject panel = server.state().connectedHome.get(user.id).getAsJsonObject("integrations")
                .getAsJsonObject("adt").getAsJsonObject("system").getAsJsonArray("devices").get(0).getAsJsonObject();
        // Waits for armed to turn true, then checks the status text the server writes with it.
        waitFor(() -> panel.get("armed").getAsBoolean());
        assertEquals("Armed away", panel.get("status").getAsString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Scans every posted notification for one whose EXTRA_TEXT matches the armed-system
        // string. String.valueOf turns a missing text into "null", so such notifications fail the
        // match instead of throwing.
        waitFor(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                if (app.getString(R.string.your_security_system_armed)
                        .equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Posts persistent notifications for two circles and checks that the first one's content
     * intent still carries its own circle and place after the second has been posted.
     */
    @Test
    public void eachCirclesHomeNotificationOpensItsOwnControls() throws Exception {
        ActionRequestSender.showPersistentNotification(app, "Armed", "circleA", "placeA", true, null);
        ActionRequestSender.showPersistentNotification(app, "Armed", "circleB", "placeB", true, null);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by a tag built from the circle id, together with the
        // numeric id. Posting for circleB uses a different tag, so it must not replace this one.
        Notification first = shadowOf(notifications).getNotification("connected_home:circleA", 1110);
        // getSavedIntent returns the Intent wrapped by the PendingIntent, so the extras a tap
        // would deliver can be read directly.
        Intent opened = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals("circleA", opened.getStringExtra("EXTRA_CIRCLE_ID"));
        assertEquals("placeA", opened.getStringExtra("EXTRA_PLACE_ID"));
    }

    /**
     * Seeds an armed panel, authorizes the integration and creates a PIN through IotManager, then
     * unchecks the panel switch in HomeControlsActivity twice: a wrong PIN keeps the panel armed,
     * and the created PIN disarms it.
     */
    @Test
    public void disarmingFromTheControlsNeedsTheRightPin() throws Exception {
        BackendState.Place home = server.state().createPlace(circle, user.id, "Home", 37.77, -122.41, 150f);
        server.state().connectedHomeLogins.put("ann.pulse", "pulse123");
        // Unlike the arm test, this integration also carries a placeId, and the panel starts armed
        // with an Armed away status.
        server.state().connectedHome.put(user.id, new JsonParser().parse("{integrations: {adt: {available: true,"
                + " enabled: true, placeId: '" + home.id + "', sites: [{id: 'site1', placeId: '" + home.id + "'}],"
                + " system: {devices: [{id: 'panel1', kind: 'panel', name: 'Panel', placeId: '" + home.id + "',"
                + " armed: true, status: 'Armed away'}]}}}}").getAsJsonObject());
        IotManager iot = IotManager.getInstance(app);
        // authorize gets the integration key and the partner username and password joined by a
        // colon, Base64-encoded with NO_WRAP so that no line break is added; the test expects
        // true.
        assertTrue(iot.authorize("adt", Base64.encodeToString("ann.pulse:pulse123".getBytes(), Base64.NO_WRAP)));
        // The PIN created here is the one entered on the second uncheck.
        assertTrue(iot.createPin("adt", "1234"));
        // The same object held in the server state, read later to check the server-side armed
        // flag.
        JsonObject panel = server.state().connectedHome.get(user.id).getAsJsonObject("integrations")
                .getAsJsonObject("adt").getAsJsonObject("system").getAsJsonArray("devices").get(0).getAsJsonObject();

        HomeControlsActivity controls = Robolectric.buildActivity(HomeControlsActivity.class,
                new Intent(app, HomeControlsActivity.class).putExtra("EXTRA_PLACE_ID", home.id)
                        .putExtra("EXTRA_CIRCLE_ID", circle.id)).setup().get();
        // The first child of security_panels is the row for the single seeded panel.
        ViewGroup panelRow = (ViewGroup) ((ViewGroup) controls.findViewById(R.id.security_panels)).getChildAt(0);
        Switch armed = panelRow.findViewById(R.id.switch_ctrl);
        // Waits until the row shows the armed title and its switch is checked, meaning the panel
        // state has loaded from the server.
        waitFor(() -> app.getString(R.string.armed).equals(((TextView) panelRow.findViewById(R.id.title)).getText().toString())
                && armed.isChecked());

        // a wrong PIN leaves the system armed
        armed.setChecked(false);
        // Unchecking the switch is expected to start ADTPinActivity to ask for the PIN instead of
        // disarming at once.
        Intent pinRequest = shadowOf(controls).getNextStartedActivity();
        assertEquals(ADTPinActivity.class.getName(), pinRequest.getComponent().getClassName());
        // receiveResult delivers a result to HomeControlsActivity as if the PIN screen had
        // returned it; here the PIN is 9999, which differs from the created 1234.
        shadowOf(controls).receiveResult(pinRequest, android.app.Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_ENTERED_PIN", "9999"));
        assertEquals(app.getString(R.string.pin_code_error), ShadowToast.getTextOfLatestToast());
        // After the rejected PIN the switch is checked again, and the server's armed flag is
        // unchanged.
        assertTrue(armed.isChecked());
        assertTrue(panel.get("armed").getAsBoolean());

        // the PIN made for the system disarms it
        armed.setChecked(false);
        // The second uncheck asks for the PIN again, so a new request intent is taken rather than
        // the earlier one.
        pinRequest = shadowOf(controls).getNextStartedActivity();
        shadowOf(controls).receiveResult(pinRequest, android.app.Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_ENTERED_PIN", "1234"));
        // Waits in turn for the server flag to clear and for the row title to show the disarmed
        // string.
        waitFor(() -> !panel.get("armed").getAsBoolean());
        waitFor(() -> app.getString(R.string.disarmed).equals(((TextView) panelRow.findViewById(R.id.title)).getText().toString()));
    }

    /** The PIN made for one circle's system is not taken, from this device's copy, for another circle's. */
    @Test
    public void aPinMadeInOneCircleIsNotTakenInAnother() throws Exception {
        // A second circle owned by the same account.
        BackendState.Circle work = server.state().createCircle(user.id, "Work");
        server.state().connectedHomeLogins.put("ann.pulse", "pulse123");
        server.state().connectedHome.put(user.id, new JsonParser().parse("{integrations: {adt: {available: true,"
                + " enabled: true}}}").getAsJsonObject());
        // The instance for the first circle; authorization and PIN creation happen only through
        // this instance.
        IotManager family = IotManager.getInstance(app, circle.id);
        assertTrue(family.authorize("adt", Base64.encodeToString("ann.pulse:pulse123".getBytes(), Base64.NO_WRAP)));
        assertTrue(family.createPin("adt", "1234"));

        // The last argument, true, is passed to both checks, so the two results differ only by
        // circle.
        assertTrue(family.verifyPin("adt", "1234", true));
        assertFalse(IotManager.getInstance(app, work.id).verifyPin("adt", "1234", true));
    }

    /** Creating the ADT PIN: four digits typed and a finger on Create return the PIN, and the flow asks for it again. */
    @Test
    public void aPinTypedAndCreatedIsAskedForAgain() throws Exception {
        // Starting ADTCreatePinActivity starts the PIN entry screen at once; that request intent
        // is used to build ADTPinActivity, so the new activity receives the same extras.
        ADTCreatePinActivity create = Robolectric.buildActivity(ADTCreatePinActivity.class).setup().get();
        Intent createRequest = shadowOf(create).getNextStartedActivity();
        ADTPinActivity pin = Robolectric.buildActivity(ADTPinActivity.class, createRequest).setup().get();
        // pinEditText is read directly from the activity, and four digits are typed into it.
        pin.pinEditText.setText("1234");

        KokoSession.touch(pin.getWindow().getDecorView(), pin.findViewById(R.id.button));

        // The screen finishing is the sign that the touch on Create was taken.
        assertTrue("Create took no press", pin.isFinishing());
        assertEquals("1234", shadowOf(pin).getResultIntent().getStringExtra("EXTRA_ENTERED_PIN"));
        // The PIN screen's result intent is handed back to the create screen as the answer to its
        // first request.
        shadowOf(create).receiveResult(createRequest, android.app.Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        // The next request asks for the PIN again and can be told apart by the confirm label in
        // EXTRA_BUTTON_LABEL.
        assertEquals(app.getString(R.string.confirm), shadowOf(create).getNextStartedActivity().getStringExtra("EXTRA_BUTTON_LABEL"));
    }

    /** The screen turned while the PIN is asked for again: the same PIN typed then is saved and the home place comes next. */
    @Test
    public void aPinConfirmedAfterTheScreenTurnsIsSaved() throws Exception {
        // Seeds an available, enabled integration for the account before the PIN is saved.
        server.state().connectedHome.put(user.id,
                new JsonParser().parse("{integrations: {adt: {available: true, enabled: true}}}").getAsJsonObject());
        // The controller is kept so that the same activity can be recreated later, as a rotation
        // would.
        ActivityController<ADTCreatePinActivity> controller = Robolectric.buildActivity(ADTCreatePinActivity.class).setup();
        Intent createRequest = shadowOf(controller.get()).getNextStartedActivity();
        // The first PIN is answered directly with an intent, without building ADTPinActivity.
        shadowOf(controller.get()).receiveResult(createRequest, android.app.Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_ENTERED_PIN", "1234"));
        // The confirming request is read before recreation so that it can be answered on the new
        // instance.
        Intent confirmRequest = shadowOf(controller.get()).getNextStartedActivity();

        // recreate destroys this instance and builds a new one from saved state, so the first PIN
        // has to survive through that state for the two PINs to match.
        controller.recreate();
        ADTCreatePinActivity create = controller.get();
        shadowOf(create).receiveResult(confirmRequest, android.app.Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_ENTERED_PIN", "1234"));

        // Saving the PIN involves the server, so the home place screen is awaited before it is
        // taken.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(ADTSetupHomePlaceActivity.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    /** After the home place is set, No thanks on the notification question and then on the arm question opens the home controls. */
    @Test
    public void noThanksToBothNotificationQuestionsOpensTheHomeControls() throws Exception {
        // The place whose id is passed to the first question and expected back on the controls
        // intent.
        BackendState.Place home = server.state().createPlace(circle, user.id, "Home", 37.77, -122.41, 150f);
        AdtOnboardingNotificationSettings question = Robolectric.buildActivity(AdtOnboardingNotificationSettings.class,
                new Intent(app, AdtOnboardingNotificationSettings.class).putExtra("EXTRA_PLACE_ID", home.id)).setup().get();

        // No thanks is expected to write false under PREF_ADT_PERSISTENT_NOTIFICATION; the default
        // true in the read means a key that was never written fails the check.
        KokoSession.touch(question.getWindow().getDecorView(), question.findViewById(R.id.no_thanks));
        assertFalse("No thanks took no press", IotManager.getPreferences(app).getBoolean("PREF_ADT_PERSISTENT_NOTIFICATION", true));
        // The second question is built from the intent the first one started, so it gets whatever
        // extras the first passed on, including the place id checked below.
        AdtOnboardingArmNotificationSetting arm = Robolectric.buildActivity(AdtOnboardingArmNotificationSetting.class,
                shadowOf(question).getNextStartedActivity()).setup().get();
        KokoSession.touch(arm.getWindow().getDecorView(), arm.findViewById(R.id.no_thanks));

        // The same default-true read, this time for PREF_AWAY_ARM_NOTIFICATION.
        assertFalse("the arm question's No thanks took no press", IotManager.getPreferences(app).getBoolean("PREF_AWAY_ARM_NOTIFICATION", true));
        Intent controls = shadowOf(arm).getNextStartedActivity();
        assertEquals(HomeControlsActivity.class.getName(), controls.getComponent().getClassName());
        assertEquals(home.id, controls.getStringExtra("EXTRA_PLACE_ID"));
        // The first screen's visible texts must be exactly the yes and no-thanks strings, in that
        // order, because list equality compares by position.
        assertEquals(Arrays.asList(app.getString(R.string.yes), app.getString(R.string.no_thanks)),
                KokoSession.texts(question.findViewById(android.R.id.content)));
    }

    /** The lead-gen screen (Tell me more): a finger on Sign in opens the ADT sign-in; the fine print shows below it. */
    @Test
    public void learnMoresSignInOpensTheAdtSignIn() throws Exception {
        ADTLeadGenLearnMoreActivity more = Robolectric.buildActivity(ADTLeadGenLearnMoreActivity.class).setup().get();
        // The decor view is both the root for touch and the frame the fine print must fit inside.
        View window = more.getWindow().getDecorView();

        KokoSession.touch(window, more.findViewById(R.id.already_pulse_user_btn));

        assertEquals(ADTLoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        // On failure, the message lists every text found in the window.
        assertTrue("no Sign in among " + KokoSession.texts(window), KokoSession.texts(window).contains(app.getString(R.string.sign_in)));
        View finePrint = more.findViewById(R.id.fine_print);
        // getLocationInWindow fills the array with x and then y; only y is used.
        int[] at = new int[2];
        finePrint.getLocationInWindow(at);
        // The fine print must have a non-zero height, and its bottom edge, y plus height, must not
        // pass the window height; for example, y 1700 with height 150 ends at 1850, which fits any
        // window at least 1850 pixels high.
        assertTrue("fine print " + finePrint.getHeight() + " px high at " + at[1],
                finePrint.getHeight() > 0 && at[1] + finePrint.getHeight() <= window.getHeight());
    }
}
