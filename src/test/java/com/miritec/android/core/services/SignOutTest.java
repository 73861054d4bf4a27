/*
 * Checks that UserService's logout job signs the user out both on the device and on the server. It
 * gives Robolectric's application a device id and a Firebase app, and clears the process-wide user
 * and REST client state. It then points the app's debug API URL at a newly started BackendStandIn
 * and signs in an account by storing a server-issued token as credentials. The logout intent runs
 * directly through onHandleWork. Afterwards the session must be gone, the debug URL setting must
 * remain, and the server must refuse the old token.
 */
package com.miritec.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/** Account: signing out (UserService's logout job) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void logoutRevokesTheTokenAndForgetsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes a fixed Android ID into the secure settings, so any code that reads it gets the
        // same value in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The device's own setup (Firebase from the app's services config) that the host lacks
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("AIza" + "0".repeat(35)).setProjectId("local").build());
        // Each test is a new process: UserManager is a process singleton that keeps the first context it was given,
        // and the REST client, built once per process, keeps the previous test's stand-in address
        Field userManager = UserManager.class.getDeclaredField("instance");
        userManager.setAccessible(true);
        // Setting the static instance field to null through reflection makes the next
        // UserManager.getInstance build a fresh instance bound to this test's application.
        userManager.set(null, null);
        // Dropping the cached REST interfaces makes them get built again, this time against the
        // debug URL written below.
        Life360Platform.setInterfaces(null, null);
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = true;
            // The debug API URL setting sends the app's requests to this server's baseUrl; it has
            // to be written before the service builds its client.
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", null, null, "secret1");
            String token = server.state().issueToken(ann.id);
            // Stores the token as Bearer credentials for Ann's id, so the app treats her as signed
            // in without any login screen.
            SettingsProvider.setCredentials(app, ann.id, token, "Bearer");

            UserService service = Robolectric.buildService(UserService.class).create().get();
            // Calling onHandleWork directly runs the logout work on the test thread, so the checks
            // below see its finished result.
            service.onHandleWork(ActionIntentFactory.createIntent(app, ".SharedIntents.ACTION_LOGOUT"));

            assertFalse(User.isAuthenticated(app));
            // Logout must leave the debug API URL setting as it was.
            assertEquals(server.baseUrl(), SettingsProvider.getString(app, "pref_key_debug_api_url", null));
            // A direct request with the old token checks the server side: a 401 shows that logout
            // revoked the token there, not only on the device.
            HttpURLConnection me = (HttpURLConnection) new URL(server.baseUrl() + "/users/me").openConnection();
            me.setRequestProperty("Authorization", "Bearer " + token);
            assertEquals(401, me.getResponseCode());
        }
    }
}
