package com.miritec.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 106: the signed-in device registers itself with the backend for pushes. */
@RunWith(RobolectricTestRunner.class)
public class FcmTokenRegistrarTest {

    @Test
    public void signedInDeviceIsRegisteredWithTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the manifest's FirebaseInitProvider does on a device; Robolectric starts providers only when asked
        com.google.firebase.FirebaseApp.initializeApp(app);
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account account = server.state().createAccount("Ann", "Lee", "ann@example.com", null, null, "secret1");
            SettingsProvider.setCredentials(app, account.id, server.state().issueToken(account.id), "Bearer");

            android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
            assertTrue(account.devices.isEmpty());
            // the app registers from a background job: the call blocks on the network
            java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> FcmTokenRegistrar.registerFcmToken(app, "test")).get();

            assertEquals(1, account.devices.size());
            assertEquals("a1b2c3d4", account.devices.get(0).get("deviceUdid"));
        }
    }
}
