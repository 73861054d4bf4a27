package com.miritec.android.first_user_experience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding a circle from the add-circle screen, with the app's update service loading the circles. */
@RunWith(RobolectricTestRunner.class)
public class AddCircleTest {

    private UpdateService updateService;
    private int startId;

    /** Runs the main looper and, as the system would, the update-service starts the app asked for, until done. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent() != null && UpdateService.class.getName().equals(started.getComponent().getClassName())) {
                    updateService.onStartCommand(started, 0, ++startId);
                }
            }
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
    }

    /** Ann signed in with her one circle, Family, loaded by the update service. */
    private BackendState.Account signInWithOneCircle(BackendStandIn server) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The process-wide user and circle caches may still hold an earlier test's user: clear them, as a sign-out does.
        UserManager.getInstance(app).clearData();
        CirclesManager.getInstance(app).clear();
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        BackendState.Account me = server.state().createAccount("Ann", "Lee", "ann@example.test", "5550100", "1", "pw1");
        BackendState.Circle family = server.state().createCircle(me.id, "Family");
        SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
        SettingsProvider.setStrings(app, "active_circle_id", family.id);
        updateService = Robolectric.buildService(UpdateService.class).create().get();
        UpdateService.requestAllCircles(app);
        runUntil(() -> CirclesManager.getInstance(app).getMeFamilyMember() != null);
        return me;
    }

    @Test
    public void createCircleFromTheDrawerOpensTheOverviewWhoseButtonLeadsToNaming() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            signInWithOneCircle(server);
            // The map's drawer and circle switcher open the overview this way for a user with one circle.
            Activity map = Robolectric.buildActivity(Activity.class).setup().get();
            OnboardingAddCircleOverviewActivity.start(map);
            Intent overview = shadowOf(map).getNextStartedActivity();
            assertEquals(OnboardingAddCircleOverviewActivity.class.getName(), overview.getComponent().getClassName());

            // Created and started only: from resume on, the overview loops a frame animation that the host's looper would run without end.
            OnboardingAddCircleOverviewActivity screen = Robolectric.buildActivity(OnboardingAddCircleOverviewActivity.class, overview).create().start().get();
            screen.findViewById(R.id.button_add_circle).performClick();
            Intent naming = shadowOf(screen).getNextStartedActivity();
            assertEquals(OnboardingAddCircleActivity.class.getName(), naming.getComponent().getClassName());
        }
    }

    @Test
    public void namedCircleIsCreatedWithTheUserAsAdmin() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            BackendState.Account me = signInWithOneCircle(server);

            OnboardingAddCircleActivity activity = Robolectric.buildActivity(OnboardingAddCircleActivity.class,
                    new Intent(app, OnboardingAddCircleActivity.class).putExtra("EXTRA_IS_ONBOARDING", false)).setup().get();
            ((EditText) activity.findViewById(R.id.edit_circle_name)).setText("Work");
            KokoSession.tap(activity.findViewById(R.id.button_done));
            runUntil(activity::isFinishing);

            BackendState.Circle work = server.state().circles().stream().filter(c -> "Work".equals(c.name)).findFirst().orElse(null);
            assertTrue(work != null && work.members.get(me.id).admin);
            assertTrue(activity.isFinishing());
        }
    }
}
