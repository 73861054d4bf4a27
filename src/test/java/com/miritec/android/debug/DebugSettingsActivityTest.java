/*
 * Exercises DebugSettingsActivity in a debug configuration. Before each test, flagOne is turned on
 * and the debug API URL is set to a known address, so the URL field's first text is predictable.
 * enterUrl types into the field, taps OK and pumps the main looper until the activity finishes.
 * press finds the visible control, scrolls it into view and touches it as a finger would.
 * openInABetaBuild sets a beta version name, starts the features provider so the experiments list
 * fills, and turns on real spinner selection; the @After method clears that property again.
 */
package com.miritec.android.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.providers.DataProvider;
import com.miritec.android.shared.providers.FeaturesContract;
import com.miritec.koko.KokoSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The debug settings screen: pointing the app at another API URL. */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void debugBuild() {
        AppConfig.flagOne = true;
        // This port-1 URL is the baseline that enterUrl and the reset and invalid-URL tests
        // compare against, to tell whether a new URL was stored.
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", "http://127.0.0.1:1/v3");
    }

    @After
    public void spinnersAsTheHostHasThem() {
        // Clears the only property openInABetaBuild sets, so a test that turned on real spinner
        // selection does not change spinner behaviour for later tests in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private DebugSettingsActivity enterUrl(String url) throws InterruptedException {
        DebugSettingsActivity activity = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        EditText urlText = activity.findViewById(R.id.edit_url_exit_text);
        // Proves the screen loaded the stored URL into the field before the test edits it.
        assertEquals("http://127.0.0.1:1/v3", urlText.getText().toString());
        urlText.setText(url);
        KokoSession.tap(activity.findViewById(R.id.ok_url_btn));
        // Runs queued main-looper tasks and sleeps 50 ms, up to 20 rounds (about one second), and
        // stops early once the activity is finishing; an invalid URL never finishes the screen, so
        // that case waits the full second.
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    public void okStoresTheApiUrlAndRestartsAtTheIntro() throws Exception {
        DebugSettingsActivity activity = enterUrl("http://127.0.0.1:8080/v3");

        // A valid URL is stored, the app restarts at FueIntroActivity, and this screen closes.
        assertEquals("http://127.0.0.1:8080/v3", SettingsProvider.getString(app, "pref_key_debug_api_url", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FueIntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInvalidUrlIsNotStored() throws Exception {
        DebugSettingsActivity activity = enterUrl("not a url");

        // The rejected text leaves the preference at the value debugBuild wrote, and no activity
        // is started.
        assertEquals("http://127.0.0.1:1/v3", SettingsProvider.getString(app, "pref_key_debug_api_url", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A finger scrolls the screen to the control and presses the one that shows (the screen's, not a hidden copy). */
    private static void press(DebugSettingsActivity activity, int id) {
        // Filtering on isShown skips hidden views with the same id, so the touch lands on the
        // control the user can see.
        View control = KokoSession.first(activity.getWindow().getDecorView(), v -> v.getId() == id && v.isShown());
        // Asks the parent views to scroll this rectangle into view right away, because a touch at
        // an off-screen position would miss the control.
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        KokoSession.touch(activity.getWindow().getDecorView(), control);
    }

    /**
     * A beta build (version name ending in .42) offers the debug experiments, read when the features provider starts.
     * The experiments' spinners select as on a device (Robolectric's own spinner reports a selection it never makes).
     */
    private DebugSettingsActivity openInABetaBuild() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The version name must be in place before setupContentProvider runs, and both before the
        // activity is built, so the experiments exist when the screen first binds its list.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.42";
        Robolectric.setupContentProvider(DataProvider.class, "com.belroria.android.friendlocator.shared.providers.provider");
        return Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
    }

    @Test
    public void resetPutsTheDefaultApiUrlBackInTheField() {
        // Built without openInABetaBuild, so the default spinner behaviour and version name apply.
        DebugSettingsActivity activity = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();

        press(activity, R.id.reset_url_btn);

        // Reset only fills the field with the default URL; the stored preference keeps the port-1
        // value because OK was never pressed.
        assertEquals("https://api.backend.example/v3", ((EditText) activity.findViewById(R.id.edit_url_exit_text)).getText().toString());
        assertEquals("http://127.0.0.1:1/v3", SettingsProvider.getString(app, "pref_key_debug_api_url", null));
    }

    @Test
    public void forgetRateTheAppDataLetsTheRatingDialogShowAgain() {
        // Marks the rating dialog as already shown, so the button has a set flag to clear.
        SettingsProvider.setBoolean(app, "rate_dialog_showed", true);
        DebugSettingsActivity activity = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        // Checks that the button's label is on screen first, so a missing row fails with a clear
        // message and not with a null view inside press.
        assertNotNull("no Forget rate the app data on screen", KokoSession.labelled(activity.getWindow().getDecorView(), "Forget rate the app data"));

        press(activity, R.id.forget_rate_the_app_data);

        // Because the default is true, the check passes only when the flag is stored as false, not
        // when the key is merely absent.
        assertFalse(SettingsProvider.getBoolean(app, "rate_dialog_showed", true));
    }

    @Test
    public void theExperimentsHeaderTurnsExperimentsOn() {
        DebugSettingsActivity activity = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();

        press(activity, R.id.experiments_hdr);

        assertTrue("the header turned the experiments on", FeaturesContract.areDebugExperimentsEnabled(activity));
        // The header both turns the experiments on and reveals their list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.experiments_list).getVisibility());
    }

    @Test
    public void inABetaBuildTheSwitchShowsEachExperimentOnItsOwnRow() {
        DebugSettingsActivity activity = openInABetaBuild();
        ViewGroup rows = activity.findViewById(R.id.experiments_list);
        // At least two rows are needed for the overlap check at the end.
        assertTrue(rows.getChildCount() > 1);

        press(activity, R.id.experiments_switch);

        assertTrue("the switch turned the experiments on", FeaturesContract.areDebugExperimentsEnabled(activity));
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Lets pending layout work run, so the rows have their final positions before they are
        // compared.
        KokoSession.idle(100);
        assertFalse("the first two rows lie apart", KokoSession.overlap(rows.getChildAt(0), rows.getChildAt(1)));
    }

    @Test
    public void inABetaBuildTheResetButtonsPutTheExperimentsBack() {
        DebugSettingsActivity activity = openInABetaBuild();
        // The spinner of the first experiment row; both resets are judged by its selected
        // position.
        Spinner first = ((ViewGroup) activity.findViewById(R.id.experiments_list)).getChildAt(0).findViewById(R.id.experiment_value_spinner);

        // Selecting index 1 first makes each reset visible, because reset to zeroes should bring
        // the spinner back to index 0.
        first.setSelection(1);
        press(activity, R.id.reset_zeroes_btn);
        assertEquals("reset to zeroes picks each experiment's first value", 0, first.getSelectedItemPosition());

        first.setSelection(1);
        press(activity, R.id.reset_user_defaults_btn);
        // The user's own value: signed out, no circle gives one, so no value is picked.
        assertEquals("reset to defaults drops the override", AdapterView.INVALID_POSITION, first.getSelectedItemPosition());
    }
}
