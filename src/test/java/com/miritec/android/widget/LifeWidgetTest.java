/*
 * Tests the home-screen widget and its circle-choosing screen against a local BackendStandIn. Both
 * tests reset UserManager's static instance before storing credentials. The first signs in,
 * fetches and activates a circle, and empties the started-service queue. It then places a widget,
 * runs only the get-circle fetch the widget starts, and checks the widget's views and stored
 * preferences. The second opens WidgetCircleActivity with two circles and cycles it from pause
 * back to resume. It checks that the first choice dialog was closed once the new one appeared.
 */
package com.miritec.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home-screen widget: placed, it fetches its circle through UpdateService and shows it. */
@RunWith(RobolectricTestRunner.class)
public class LifeWidgetTest {

    /**
     * About 10 seconds of polling: 400 passes of main-looper idle and a 25 ms sleep, then a
     * failing assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Takes started-service intents off the queue until one's action ends with the suffix; skipped
     * intents are consumed, and an empty queue fails the test.
     */
    private static Intent startedService(Application app, String actionSuffix) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getAction() != null && intent.getAction().endsWith(actionSuffix)) {
                return intent;
            }
        }
        throw new AssertionError("no service started for " + actionSuffix);
    }

    @Test
    public void placedWidgetShowsTheActiveCircle() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            AppConfig.flagOne = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account me = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
            BackendState.Circle circle = server.state().createCircle(me.id, "Family");
            // Each test is a new process: UserManager is a process singleton that keeps the first context it was given.
            Field userManager = UserManager.class.getDeclaredField("instance");
            userManager.setAccessible(true);
            userManager.set(null, null);
            SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            // Runs the all-circles fetch, then waits up to about 10 seconds for the circle before
            // making it active.
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            waitFor(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
            CirclesManager.getInstance(app).setActiveCircleById(circle.id);

            // Drops every intent queued so far, including those from the fetch above, so the
            // lookup below cannot pick one started before the widget existed.
            while (shadowOf(app).getNextStartedService() != null) {
                // only the fetch the widget asks for is run below
            }
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            // Creating the widget through the shadow manager is what leads to the
            // ACTION_GET_CIRCLE intent looked up next.
            int widgetId = shadowOf(manager).createWidget(LifeWidget.class, R.layout.lifewidget);
            Robolectric.buildService(UpdateService.class, startedService(app, ".CustomIntent.ACTION_GET_CIRCLE"))
                    .create().startCommand(0, 2);

            // Re-reads the widget's view on each poll until its circle name matches. contentEquals
            // compares the CharSequence without converting it.
            waitFor(() -> "Family".contentEquals(((TextView) shadowOf(manager).getViewFor(widgetId)
                    .findViewById(R.id.circle_name)).getText()));
            // The widget keeps the circle it shows in its own preferences, looked up by widget id.
            assertEquals(circle.id, LifeWidget.getWidgetPreferences(app, widgetId).getString("com.miritec.widget.CIRCLE_ID", null));
            // The panic button is shown once the widget has its circle.
            assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(widgetId).findViewById(R.id.btn_panic).getVisibility());
        }
    }

    /** Choosing the widget's circle: leaving the screen with the choice open and coming back shows one choice, not two. */
    @Test
    public void theCircleChoiceIsShownOnceWhenTheScreenComesBack() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            AppConfig.flagOne = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account me = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
            server.state().createCircle(me.id, "Family");
            server.state().createCircle(me.id, "Work");
            Field userManager = UserManager.class.getDeclaredField("instance");
            userManager.setAccessible(true);
            userManager.set(null, null);
            SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

            // Opens the chooser with widget id 7 in the launch intent. With two circles on the
            // server there is a choice to offer.
            ActivityController<WidgetCircleActivity> screen = Robolectric.buildActivity(WidgetCircleActivity.class,
                    new Intent(app, WidgetCircleActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup();
            waitFor(() -> circleChoice() != null);
            // Kept so the dialog shown after the screen returns can be told apart from this one.
            Dialog first = circleChoice();

            // Takes the activity through leaving and coming back without destroying it.
            screen.pause().stop().restart().start().resume();
            // circleChoice re-reads the latest dialog each call, so this waits for a different
            // showing dialog.
            waitFor(() -> circleChoice() != null && circleChoice() != first);

            // Only the new dialog may remain; if the first were still showing, the user would see
            // two choices.
            assertFalse("the first choice is still open", first.isShowing());
        }
    }

    /**
     * Returns the latest dialog only if it is a showing AlertDialog and not a ProgressDialog,
     * which is itself an AlertDialog subclass. Otherwise it returns null, so a loading dialog
     * never counts as the choice.
     */
    private static Dialog circleChoice() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? dialog : null;
    }
}
