/*
 * Exercises three signed-out paths, each against a fresh BackendStandIn: the forgot-password
 * screen mailing a reset, the password screen showing the password and signing in, and a merge
 * link that the launcher hands to ExchangeTokenActivity. The @Before step clears process-wide
 * state left by earlier tests and points the app at the new server. await drives the app's
 * background work: it runs each UpdateService start the app requests and idles the main looper
 * until a condition holds. The last test holds AsyncTask's serial executor to time a failed
 * exchange against the screen's pause and resume.
 */
package com.miritec.android.first_user_experience.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.first_user_experience.login_screens.marketing_carousel.FueIntroCarouselActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.base.LauncherActivity;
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
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Account, signed out: resetting a forgotten password, signing in on the password screen and from a login link, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetAndLinkTest {

    private BackendStandIn server;
    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        // Each test gets its own server, which stop closes again.
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Gives the device a fixed Android ID before any screen starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The device's own setup (Firebase from the app's services config) that the host lacks
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("AIza" + "0".repeat(35)).setProjectId("local").build());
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
    public void stop() {
        server.close();
    }

    /** Waits for the app's background work, running the UpdateService starts as the device would. */
    void await(BooleanSupplier done) throws InterruptedException {
        // Each pass runs in this order: check the condition, run every queued service start, fail
        // once past the 20 s deadline, drain the main looper, then sleep 20 ms.
        // getNextStartedService consumes each recorded start, so intents for other services are
        // dropped. Robolectric only records service starts, so each UpdateService intent is built
        // here and given one onStartCommand with flags 0 and start id 1.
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

    @Test
    public void forgotPasswordByEmailSendsTheResetMail() throws Exception {
        server.state().createAccount("Ann", "Lee", "ann@mail.example", null, null, "secret1");
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class,
                ForgotPasswordActivity.createEmailIntent(app, "ann@mail.example")).setup().get();
        KokoSession.tap(screen.findViewById(R.id.submit));
        // Tapping submit must make the server queue an outgoing message; the first one must be an
        // email to Ann.
        await(() -> !server.state().outbox().isEmpty());

        BackendState.Outgoing mail = server.state().outbox().get(0);
        assertEquals("email", mail.channel());
        assertEquals("ann@mail.example", mail.to());
        // The screen then has to finish by itself.
        await(screen::isFinishing);
    }

    @Test
    public void passwordScreenShowsThePasswordAndSignsIn() throws Exception {
        BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", null, null, "secret1");
        // The first name and email arrive as extras; only the password is typed.
        Intent start = new Intent(app, PasswordActivity.class).putExtra("com.miritec.ui.FIRST_NAME", "Ann")
                .putExtra("com.miritec.ui.EMAIL", "ann@mail.example");
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, start).setup().get();
        EditText password = screen.findViewById(R.id.edit_password);
        KokoSession.type(password, "secret1");
        TextView showHide = screen.findViewById(R.id.show_hide);
        KokoSession.touch(screen.getWindow().getDecorView(), showHide);
        // A null transformation method means the text is drawn as typed, and the toggle's label
        // must switch to the hide text.
        assertNull("the password shows", password.getTransformationMethod());
        assertEquals(screen.getString(R.string.hide_password), showHide.getText().toString());

        KokoSession.touch(screen.getWindow().getDecorView(), screen.findViewById(R.id.btn_login));
        await(screen::isFinishing);
        // Signing in makes Ann's id the active user stored in settings.
        assertEquals(ann.id, SettingsProvider.getActiveUserId(app));
    }

    @Test
    public void loginLinkFromTheLauncherSignsTheInviteeIn() throws Exception {
        BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", null, null, "secret1");
        BackendState.Account bo = server.state().createAccount("Bo", "Lee", "bo@mail.example", null, null, "secret2");
        BackendState.Circle family = server.state().createCircle(ann.id, "Family");
        BackendState.Invite invite = server.state().invite(family, ann.id, "Bo", "bo@mail.example", null);

        // The link path is /merge/android/ followed by the invite id and its secret. The launcher
        // has to route it to ExchangeTokenActivity, which is checked next.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/merge/android/" + invite.id() + "/" + invite.secret()));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, link).setup().get();
        Intent exchange = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ExchangeTokenActivity.class.getName(), exchange.getComponent().getClassName());
        ExchangeTokenActivity screen = Robolectric.buildActivity(ExchangeTokenActivity.class, exchange).setup().get();
        // peek leaves the recorded start in place so the next assertion can take it; a started
        // activity shows the exchange has answered.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(MainMapActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(bo.id, SettingsProvider.getActiveUserId(app));
        // The exchange must both sign Bo in and make him a member of Ann's circle.
        assertTrue(family.members.containsKey(bo.id));
    }

    @Test
    public void loginLinkThatFailsWhileTheScreenIsAwayLeadsBackToTheIntro() throws Exception {
        BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", null, null, "secret1");
        server.state().createAccount("Bo", "Lee", "bo@mail.example", null, null, "secret2");
        BackendState.Invite invite = server.state().invite(server.state().createCircle(ann.id, "Family"), ann.id, "Bo",
                "bo@mail.example", null);

        // a link with a wrong secret; the user leaves the screen before the exchange answers
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/merge/android/" + invite.id() + "/0badc0de"));
        Intent exchange = shadowOf(Robolectric.buildActivity(LauncherActivity.class, link).setup().get()).getNextStartedActivity();
        // This task blocks the serial executor until away is counted down. Any AsyncTask work
        // queued during setup() therefore cannot start until after the activity is paused.
        CountDownLatch away = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                away.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<ExchangeTokenActivity> controller = Robolectric.buildActivity(ExchangeTokenActivity.class, exchange).setup();
        controller.pause();
        away.countDown();
        // A marker queued on the serial executor runs only after every task queued before it, so
        // its countdown shows the exchange's work has ended. Idling the main looper then delivers
        // that failed result while the screen is still paused.
        CountDownLatch answered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        // After resume the screen must start the intro. Which intro class it starts depends on
        // FueNavigator.isKokoVariant().
        controller.resume();
        Class<?> intro = FueNavigator.isKokoVariant() ? FueIntroCarouselActivity.class : FueIntroActivity.class;
        assertEquals(intro.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
