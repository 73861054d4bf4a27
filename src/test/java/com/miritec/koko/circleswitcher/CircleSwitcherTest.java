package com.miritec.koko.circleswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.android.vending.billing.UnpaidBillingService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.bluelinelabs.conductor.Router;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.R;
import com.miritec.koko.circlecreate.CircleCreateFragment;
import com.miritec.koko.circleswitcher.data.CircleData;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.root.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The circle switcher, built as the tab bar builds it, in a signed-in session: picking a circle makes it the active one. */
@RunWith(RobolectricTestRunner.class)
public class CircleSwitcherTest {

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** A signed-in session of Ann (circles Family, active, and Work) in the app's root activity. */
    private static RootActivity signIn(BackendStandIn server, BackendState.Account me, BackendState.Circle active) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PremiumStatus.getServiceIntent(),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new UnpaidBillingService());
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        idle(10);
        SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
        SettingsProvider.setStrings(app, "active_circle_id", active.id);
        root.getRootController().new SessionSwitcher().switchSession(true);
        idle(20);
        return root;
    }

    @Test
    public void pickingAnotherCircleMakesItTheActiveCircle() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            BackendState.Account me = server.state().createAccount("Ann", "Lee", "ann@example.test", "5550100", "1", "pw1");
            BackendState.Circle family = server.state().createCircle(me.id, "Family");
            BackendState.Circle work = server.state().createCircle(me.id, "Work");
            signIn(server, me, family);

            CircleSwitcherViewFactory switcher = new CircleSwitcherViewFactory((AppComponent) app);
            switcher.viewHost.onCircleClicked(new CircleData(work.id, "Work"));
            idle(20);

            assertEquals(work.id, SettingsProvider.getString(app, "active_circle_id", null));
        }
    }

    @Test
    public void circleBarOpensTheListWhoseCreateButtonOpensCircleCreation() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account me = server.state().createAccount("Ann", "Lee", "ann@example.test", "5550100", "1", "pw1");
            RootActivity root = signIn(server, me, server.state().createCircle(me.id, "Family"));

            // The tab bar adds the switcher's view inside the root's controller container.
            CircleSwitcherView view = new CircleSwitcherViewFactory((AppComponent) root.getApplication()).createView(root);
            root.getContainer().addView(view);
            idle(5);
            view.findViewById(R.id.collapsed_view).performClick();
            idle(10);
            assertEquals(View.VISIBLE, view.findViewById(R.id.selection_view).getVisibility());
            view.findViewById(R.id.create_circle_button).performClick();
            idle(10);

            Router router = root.getRouter();
            assertTrue(router.getBackstack().get(router.getBackstackSize() - 1).controller() instanceof CircleCreateFragment);
        }
    }
}
