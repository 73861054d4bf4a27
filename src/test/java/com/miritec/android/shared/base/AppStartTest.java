/*
 * Starts LauncherActivity in Robolectric against a BackendStandIn server, whose base URL is
 * written into the debug API URL setting before the launcher is built. The first two tests check
 * which activity the launcher starts for a signed-out user and for a signed-in user. The third
 * checks that a refused user refresh leaves the cached user in place. Each test opens the server
 * in try-with-resources, so it closes even when an assertion fails. The static AppConfig flags are
 * set before the launcher is built, so they are already in place when it starts.
 */
package com.miritec.android.shared.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.PersistentDataManager;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.android.shared.ui.MainMapActivity;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher, in Robolectric, against the backend stand-in (README "Starting the app"). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * JUnit makes a new instance for each test method, so this field always holds the current
     * test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherTakesASignedOutUserToTheIntro() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = true;
            // The debug API URL setting points the app's requests at the local server.
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            // The target is printed before the assert, so a failing run shows where the launcher
            // went. When nothing was started, next is null and the assert line throws a
            // NullPointerException.
            System.out.println("start: LauncherActivity -> " + (next == null ? "nothing" : next.getComponent().getClassName()));
            assertEquals(FueIntroActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void launcherTakesASignedInUserToTheMap() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = AppConfig.debug = AppConfig.isDebug = AppConfig.debugBuild = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            // For the signed-in case, the following are all set up before the launcher starts: a
            // device id, an account with a circle, stored credentials carrying a token the server
            // issued, and a cached user.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
            BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@example.com", null, null, "secret12");
            server.state().createCircle(ann.id, "Family");
            SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
            UserManager.getInstance(app).setUser(User.fromJson(new JSONObject().put("id", ann.id).put("firstName", "Ann")));

            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            System.out.println("start (signed in): LauncherActivity -> " + (next == null ? "nothing" : next.getComponent().getClassName()));
            // the Koko screens come with the backend's "koko" feature flag; without it the map screen opens
            assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
            // Building the map screen from the launcher's own intent checks that it does not
            // finish itself straight away for this user.
            MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class, next).setup().get();
            assertFalse(map.isFinishing());
        }
    }

    @Test
    public void aRefusedUserRefreshKeepsTheSignedInUser() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = AppConfig.debug = AppConfig.isDebug = AppConfig.debugBuild = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@example.com", null, null, "secret12");
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
            // a token the server no longer knows: users/me answers 401 with no user
            SettingsProvider.setCredentials(app, ann.id, "expired-token", "Bearer");
            // Each test is a new process: UserManager is a process singleton that keeps the first context it was given.
            Field instance = UserManager.class.getDeclaredField("instance");
            // Clearing the static instance field by reflection makes getInstance build a new
            // UserManager bound to this test's application.
            instance.setAccessible(true);
            instance.set(null, null);
            UserManager users = UserManager.getInstance(app);
            users.setUser(User.fromJson(new JSONObject().put("id", ann.id).put("firstName", "Ann")));
            // The lockFlag AtomicBoolean of this UserManager, declared in PersistentDataManager,
            // is read by reflection. The test waits up to 20000 ms for it to turn false, which
            // marks the refresh as ended.
            Field lock = PersistentDataManager.class.getDeclaredField("lockFlag");
            lock.setAccessible(true);
            AtomicBoolean pending = (AtomicBoolean) lock.get(users);

            users.refresh();
            SafetyTestSupport.await(() -> !pending.get(), 20000);
            assertFalse(pending.get());
            // After the refused refresh the cached user still has the first name Ann.
            assertEquals("Ann", users.getUser2().getFirstName());
        }
    }
}
