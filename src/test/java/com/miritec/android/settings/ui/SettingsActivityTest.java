/*
 * Robolectric tests for the settings screen. Each test builds SettingsActivity, taps a preference
 * row through its list adapter, and hosts the intent that row starts in a MainFragmentActivity to
 * reach the next screen. Effects are checked in the BackendState of a server started per test, in
 * SettingsProvider, in LocationStore2 and in the map layer. Order matters: signedIn must run
 * before any screen is built, because the screens read the user and the active circle that it
 * loads. The helpers settingsRow, open, tap, host and shown chain in that order to walk from a row
 * to the fragment it shows.
 */
package com.miritec.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.CirclesAlertPreferencesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.debug.DebugSettingsActivity;
import com.miritec.android.location.LocationStore2;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.map.CrimeMapLayer;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.base.PreferenceFragment;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen that the drawer opens, its rows and the screens they open, on the user's own account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Both map delegates are built with this position, so the map starts at one fixed point and
     * zoom.
     */
    private static final CameraPosition CAMERA = CameraPosition.fromLatLngZoom(new LatLng(37.78, -122.42), 15f);

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheSettingsListWithProfileAndLogout() {
        // setup() runs the activity through create, start and resume, so its fragment is attached
        // before findFragmentById looks for it.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertNotNull(settings);
        assertNotNull(settings.findPreference("profile_link"));
        assertNotNull(settings.findPreference("logout"));
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        // try-with-resources closes the server when the test ends, even when an assertion fails.
        try (BackendStandIn server = BackendStandIn.start()) {
            signedIn(server);
            // The flags are set before the activity is built, so the list it builds at setup
            // already reflects them.
            KokoSession.flags(server, "premiumDpLite", "enableDebugOptions");
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // The same list is tapped for every row. Each open call consumes the intent it
            // started, so the next call sees only its own row's intent.
            PreferenceFragment list = (PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment);

            assertEquals(AccountSettingsFragment.class, shown(open(settings, list, "account")).getClass());
            assertEquals(CircleListFragment.class, shown(open(settings, list, "circles")).getClass());
            assertEquals(AlertOptionsFragment.class, shown(open(settings, list, "alerts")).getClass());
            assertEquals(MapOptionsFragment.class, shown(open(settings, list, "map")).getClass());
            assertEquals(SelfDrivingAnalysisSettingsFragment.class, shown(open(settings, list, "driving")).getClass());
            // The debug row starts its own activity instead of a screen hosted by
            // MainFragmentActivity. Building it with the intent checks that it sets up from that
            // intent.
            Intent debug = open(settings, list, "debug_options");
            assertEquals(DebugSettingsActivity.class.getName(), debug.getComponent().getClassName());
            Robolectric.buildActivity(DebugSettingsActivity.class, debug).setup();
        }
    }

    @Test
    public void changePasswordRefusesAWrongCurrentPasswordThenChangesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = signedIn(server);
            PreferenceFragment account = shown(settingsRow("account"));

            changePassword(account, "wrong1", "newsecret");
            // The refusal arrives asynchronously from the backend, so the test polls until a toast
            // exists before reading its text.
            SafetyTestSupport.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("The current password is not right", ShadowToast.getTextOfLatestToast());
            // The refused change leaves the server's password as it was.
            assertTrue(ann.passwordMatches("secret1"));

            changePassword(account, "secret1", "newsecret");
            // The second change uses the right current password; the test waits until the server
            // holds the new one.
            SafetyTestSupport.await(() -> ann.passwordMatches("newsecret"));
            assertTrue(ann.passwordMatches("newsecret"));
        }
    }

    @Test
    public void deleteAccountRemovesTheUserAtTheBackendAndLeavesForTheIntro() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = signedIn(server);
            MainFragmentActivity account = host(settingsRow("account"));
            // The delete row is on the account screen, so it is tapped there rather than on the
            // main settings list.
            MainFragmentActivity delete = host(open(account, shown(account), "deleteaccount"));
            KokoSession.touch(delete.getWindow().getDecorView(), delete.findViewById(R.id.da_continue_button));
            // The continue button opens a password dialog. The password is entered and confirmed
            // before the next screen is started.
            AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) password.findViewById(R.id.password)).setText("secret1");
            KokoSession.tap(password.getButton(DialogInterface.BUTTON_POSITIVE));
            // The next screen starts only after the password is checked asynchronously, so the
            // test polls until an activity is queued.
            SafetyTestSupport.await(() -> shadowOf(delete).peekNextStartedActivity() != null);

            MainFragmentActivity confirm = host(shadowOf(delete).getNextStartedActivity());
            RadioGroup reasons = confirm.findViewById(R.id.cancelAccountRadioGroup);
            // A reason is chosen first, then the delete button's label is checked before it is
            // touched.
            KokoSession.tap(reasons.getChildAt(0));
            TextView deleteButton = confirm.findViewById(R.id.deleteAccountButton);
            assertEquals(app.getString(R.string.delete_account), deleteButton.getText().toString());
            KokoSession.touch(confirm.getWindow().getDecorView(), deleteButton);
            AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.are_you_sure), shadowOf(sure).getTitle().toString());
            KokoSession.tap(sure.getButton(DialogInterface.BUTTON_POSITIVE));
            // The confirm screen finishes once deletion completes, and only then are the server
            // and the next activity checked.
            SafetyTestSupport.await(confirm::isFinishing);

            // The account is gone from the server, and the app moves on to FueIntroActivity.
            assertFalse(server.state().accounts().contains(ann));
            assertEquals(FueIntroActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aCirclesScreenRenamesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            signedIn(server);
            MainFragmentActivity circles = host(settingsRow("circles"));
            ListView list = circles.findViewById(R.id.cpc_circleList);
            // Clicking the first row of the circle list opens that circle's screen, which shows
            // its name, "Family".
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            MainFragmentActivity manage = host(shadowOf(circles).getNextStartedActivity());
            assertEquals("Family", ((TextView) manage.findViewById(R.id.cl_family_name)).getText().toString());

            shadowOf(manage).clickMenuItem(R.id.mpa_edit);
            // The edit menu item starts another screen, where the name row opens a text dialog.
            MainFragmentActivity edit = host(shadowOf(manage).getNextStartedActivity());
            KokoSession.tap(edit.findViewById(R.id.cl_editCircleName));
            AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) name.findViewById(R.id.edit)).setText("Lees");
            KokoSession.tap(name.getButton(DialogInterface.BUTTON_POSITIVE));

            BackendState.Circle circle = server.state().circles().get(0);
            // The rename reaches the server asynchronously, so the test polls the first circle's
            // name before asserting it.
            SafetyTestSupport.await(() -> "Lees".equals(circle.name));
            assertEquals("Lees", circle.name);
        }
    }

    @Test
    public void aCirclesEmailAndPushSwitchesAreStored() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            signedIn(server);
            MainFragmentActivity alerts = host(settingsRow("alerts"));
            PreferenceFragment options = shown(alerts);
            PreferenceCategory circles = (PreferenceCategory) options.findPreference(app.getString(R.string.pref_circles));
            // The first preference in the circles category opens that circle's alert screen.
            tap(options, circles.getPreference(0));
            MainFragmentActivity circleScreen = host(shadowOf(alerts).getNextStartedActivity());
            PreferenceFragment prefs = shown(circleScreen);
            // The test waits until the email box shows as checked, so that the tap which follows
            // turns it off.
            SafetyTestSupport.await(() -> ((CheckBoxPreference) prefs.findPreference("pref_alert_email")).isChecked());

            // The checks use the first member of the first circle at the server.
            BackendState.Member me = server.state().circles().get(0).members.values().iterator().next();
            tap(prefs, prefs.findPreference("pref_alert_email"));
            // Each tap turns one switch off, and the test waits until that member's stored value
            // becomes 0.
            SafetyTestSupport.await(() -> me.emailPref == 0);
            tap(prefs, prefs.findPreference("pref_alert_push"));
            SafetyTestSupport.await(() -> me.pushPref == 0);
            assertEquals(0, me.emailPref);
            assertEquals(0, me.pushPref);
        }
    }

    /** The push setting that a circle's notifications read is fetched again after a fetch that failed. */
    @Test
    public void aCirclesPushSettingIsFetchedAgainAfterAFailedFetch() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            // This test signs in without signedIn, because it reads only
            // CirclesAlertPreferencesManager and builds no screen.
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Circle family = server.state().circles().get(0);
            BackendState.Member me = family.members.get(ann.id);
            // The server is set to push off (0), so a successful fetch gives sendPush false.
            me.pushPref = 0;
            // Changes to the server state are made inside its lock, since the server reads that
            // state on its own threads.
            synchronized (server.state()) {
                family.members.remove(ann.id); // the backend fails this once
            }
            // With the member removed, the first fetch fails and sendPush comes back true. After
            // the member is restored, the next get fetches again and reads the stored 0 as false,
            // so the failed result was not kept.
            assertTrue(CirclesAlertPreferencesManager.get(app, family.id).sendPush);
            synchronized (server.state()) {
                family.members.put(ann.id, me);
            }
            assertFalse(CirclesAlertPreferencesManager.get(app, family.id).sendPush);
        }
    }

    @Test
    public void crimeAlertsAndTheCrimeLayerAreStoredAndTheMapReadsTheLayer() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = signedIn(server);
            PreferenceFragment alerts = shown(settingsRow("alerts"));
            Preference crimeAlerts = alerts.findPreference(app.getString(R.string.pref_alert_crime));
            // The crime row is tapped only after its change listener is set, and the test then
            // waits for the server's alerts.crime to become true.
            SafetyTestSupport.await(() -> crimeAlerts.getOnPreferenceChangeListener() != null);
            tap(alerts, crimeAlerts);
            SafetyTestSupport.await(() -> ann.settings.getAsJsonObject("alerts").get("crime").getAsBoolean());
            assertTrue(ann.settings.getAsJsonObject("alerts").get("crime").getAsBoolean());

            MainFragmentActivity mapScreen = host(settingsRow("map"));
            PreferenceFragment map = shown(mapScreen);
            // A static field of zzbz is set to a delegate from KokoSession.mapDelegate before
            // MapsInitializer.initialize runs. The finally block resets that field and three other
            // library statics, so later tests start with these fields cleared.
            ReflectionHelpers.setStaticField(zzbz.class, "zzcl", KokoSession.mapDelegate(zze.class, CAMERA));
            try {
                MapsInitializer.initialize(app);
                CrimeMapLayer layer = new CrimeMapLayer(mapScreen,
                        new GoogleMap((IGoogleMapDelegate) KokoSession.mapDelegate(IGoogleMapDelegate.class, CAMERA)));
                // The layer is off before the map option is chosen.
                assertFalse(layer.isEnabled());
                tap(map, map.findPreference(MapOptionsFragment.PREF_CRIME_TIME));
                // Choosing the item at index 2 in the crime-time dialog stores "1w" as
                // crimeDuration and sets map.crime to true at the server; the layer picks that up
                // and turns on.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
                SafetyTestSupport.await(layer::isEnabled);

                assertEquals("1w", ann.settings.getAsJsonObject("map").get("crimeDuration").getAsString());
                assertTrue(ann.settings.getAsJsonObject("map").get("crime").getAsBoolean());
                assertTrue(layer.isEnabled());
            } finally {
                ReflectionHelpers.setStaticField(zzbz.class, "zzcl", null);
                ReflectionHelpers.setStaticField(MapsInitializer.class, "zzbm", false);
                ReflectionHelpers.setStaticField(BitmapDescriptorFactory.class, "zzcm", null);
                ReflectionHelpers.setStaticField(CameraUpdateFactory.class, "zzf", null);
            }
        }
    }

    @Test
    public void theTrackingDialogStoresItsIntervalAndHandsItToTheLocationUpdates() throws Exception {
        // No sign-in is needed here, since the interval is stored on the device only.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment list = (PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment);
        tap(list, list.findPreference("tracking"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seek_frequency)).setProgress(1);
        KokoSession.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        SafetyTestSupport.await(() -> !dialog.isShowing());
        // Work posted when the dialog closed runs only once the main looper is idled, so the
        // assertions follow it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TrackingOptionsDialog.INTERVAL_HALF_HOUR, SettingsProvider.getInt(app, "frequency", 0));
        assertEquals(1800000L, LocationStore2.getLongSetting(app, "update_freqency", 0L, null));
    }

    /** Ann, signed in, with her user and circle as the map's drawer has them. */
    private BackendState.Account signedIn(BackendStandIn server) throws Exception {
        BackendState.Account ann = SafetyTestSupport.signIn(server);
        // A fresh process's user store: an earlier test's refresh, whose answer went to that test's looper, holds no lock.
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        // awaitRefresh blocks, so it runs on its own thread while this thread polls. user.get()
        // rethrows any failure from the refresh.
        Future<?> user = Executors.newSingleThreadExecutor().submit(() -> UserManager.getInstance(app).awaitRefresh());
        SafetyTestSupport.await(user::isDone);
        user.get();
        String circleId = server.state().circles().get(0).id;
        // Running the service's all-circles command loads the circles from the server. The test
        // waits until the first one is known, then makes it active.
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circleId) != null);
        CirclesManager.getInstance(app).setActiveCircleById(circleId);
        return ann;
    }

    /** What the settings row with this key opens. */
    private Intent settingsRow(String key) {
        // Each call builds a new settings activity, so the intent it returns comes from a fresh
        // list.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return open(settings, (PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment), key);
    }

    /**
     * Taps the row and returns the intent it started. getNextStartedActivity removes the intent
     * from the queue, and the assertion names the key when the row started nothing.
     */
    private static Intent open(Activity activity, PreferenceFragment screen, String key) {
        tap(screen, screen.findPreference(key));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("row " + key + " opens nothing", next);
        return next;
    }

    /** A finger on the preference's row. */
    private static void tap(PreferenceFragment screen, Preference preference) {
        // The row is found by identity among the adapter's items. Clicking it and then idling the
        // main looper runs the click handlers before tap returns.
        ListView list = screen.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when the preference has no row in the list, for example when it is hidden.
        fail("no row for " + preference);
    }

    private static MainFragmentActivity host(Intent intent) {
        // Idling after setup lets the hosted fragment's pending work run before the caller looks
        // for it.
        MainFragmentActivity screen = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static <F extends Fragment> F shown(Intent intent) {
        return shown(host(intent));
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F shown(MainFragmentActivity screen) {
        // The cast to the caller's type is not checked here; a wrong type fails where the result
        // is used.
        return (F) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void changePassword(PreferenceFragment account, String current, String changed) {
        tap(account, account.findPreference("changepassword"));
        // The latest dialog is the one the change-password row just opened. It is cast to
        // AlertDialog only to press its positive button.
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_current_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.edit_new_password)).setText(changed);
        KokoSession.tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
