package com.miritec.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.backend.BackendStandIn;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen that the drawer opens, and the last step of deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsTheSettingsListWithProfileAndLogout() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertNotNull(settings);
        assertNotNull(settings.findPreference("profile_link"));
        assertNotNull(settings.findPreference("logout"));
    }

    @Test
    public void deleteAccountAsksToConfirmTheChosenReason() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            Application app = RuntimeEnvironment.getApplication();
            MainFragmentActivity screen = Robolectric.buildActivity(MainFragmentActivity.class,
                    MainFragmentActivity.createIntent(app, ConfirmDeleteAccountFragment.class, null)).setup().get();
            RadioGroup reasons = screen.findViewById(R.id.cancelAccountRadioGroup);
            KokoSession.tap(reasons.getChildAt(0));
            TextView delete = screen.findViewById(R.id.deleteAccountButton);
            assertEquals(app.getString(R.string.delete_account), delete.getText().toString());
            KokoSession.touch(screen.getWindow().getDecorView(), delete);
            assertEquals(app.getString(R.string.are_you_sure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }
}
