/*
 * Checks that the emergency-contacts onboarding step closes with an OK result when its skip button
 * is touched. The test signs a user in against a local test backend and sets the cached user by
 * hand. It then loads every circle through the update service and waits until the backend's first
 * circle reaches the circle cache, so the step opens with both a user and a circle in place. Only
 * then is the activity built, its skip label checked against the string resource, and a touch sent
 * through the window's decor view.
 */
package com.miritec.android.first_user_experience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run step that adds emergency contacts from the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingAddEmergencyContactsTest {

    @Test
    public void aFingerOnSkipLeavesTheStep() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            // The cached user is built from a small JSON object holding the signed-in account's id
            // and first name.
            UserManager.getInstance(app).setUser(User.fromJson(new JSONObject().put("id", ann.id).put("firstName", "Ann")));
            String circleId = server.state().circles().get(0).id;
            // The service is built with the all-circles intent and started once by hand, since
            // Robolectric does not run started services by itself.
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circleId) != null);
            OnboardingAddEmergencyContactsActivity step =
                    Robolectric.buildActivity(OnboardingAddEmergencyContactsActivity.class).setup().get();
            TextView skip = step.findViewById(R.id.button_skip);
            assertEquals(step.getString(R.string.skip), skip.getText().toString());
            KokoSession.touch(step.getWindow().getDecorView(), skip);
            // Finishing alone is not enough: the step must also have set RESULT_OK as its result
            // code.
            assertTrue(step.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        }
    }
}
