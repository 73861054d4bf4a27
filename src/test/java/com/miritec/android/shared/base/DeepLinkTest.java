/*
 * Checks deep-link routing through the launcher. Each test gets a BackendStandIn server, started
 * in the @Before method and closed in the @After method. The open() helper builds a browsable VIEW
 * intent for a link, asserts that the package manager resolves it to LauncherActivity, starts the
 * launcher with it, and returns the intent the launcher started next.
 */
package com.miritec.android.shared.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.miritec.android.first_user_experience.login_screens.CreateAccountPhoneActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.root.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening the app from a deep link: the launcher routes the link's action to its screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private BackendStandIn server;
    private Application app;

    @Before
    public void start() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
    }

    @After
    public void stop() {
        server.close();
    }

    private Intent open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the intent first proves that the manifest's intent filter accepts the link,
        // not only that the launcher handles it when started directly.
        assertEquals(LauncherActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void viewSelfProfileLinkOpensTheSignedInMembersProfileOnTheMap() {
        BackendState.Account user = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        SettingsProvider.setCredentials(app, user.id, server.state().issueToken(user.id), "Bearer");
        // Credentials and switched_to_koko set to "1" are stored before the link opens. The
        // launcher is then expected to start RootActivity, carrying the view-profile flag and the
        // signed-in account's id as extras.
        SettingsProvider.setStrings(app, "switched_to_koko", "1");

        Intent next = open("lifeqa://viewselfprofile");

        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("KEY_IS_VIEW_USER_PROFILE_MAP", false));
        assertEquals(user.id, next.getStringExtra("KEY_MEMBER_ID"));
    }

    @Test
    public void enterPhoneLinkWhileSignedOutOpensAccountCreation() {
        // No credentials are stored in this test, so the link opens for a signed-out user.
        Intent next = open("lifeqa://enterphone");

        assertEquals(CreateAccountPhoneActivity.class.getName(), next.getComponent().getClassName());
    }
}
