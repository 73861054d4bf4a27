/*
 * Builds the alert settings screen from XML and fills it in each time the fragment starts. onStart
 * chooses the notification sound control by Android version, rebuilds one entry per circle, and
 * starts GetUserTask when no user is cached yet. When that task succeeds it calls updateUser,
 * which sets the crime alert checkbox and attaches its listeners. Turning crime alerts on can open
 * the premium upsell and reject the change. Otherwise SaveCrimeTask sends the new value to the
 * server, keeps the checkbox disabled while the request runs, and reverts the box if the request
 * fails.
 */
package com.miritec.android.settings.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.base.PreferenceFragment;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.Metrics;

public class AlertOptionsFragment extends PreferenceFragment {

    private static final String LOG_TAG = "AlertOptionsActivity";
    /**
     * Non-null while a user fetch is running; GetUserTask.onComplete clears it, and onStart checks
     * it so only one fetch runs at a time.
     */
    private GetUserTask mGetUserTask;
    /**
     * Set on the background thread by GetUserTask; once it holds a user, later onStart calls skip
     * the refresh.
     */
    private User mUser;
    /**
     * Created on the first blocked toggle and reused after that; the isAdded check stops a second
     * tap from showing it twice.
     */
    private PremiumUpsellHookDialog mPremiumUpsellHookDialog;
    private SaveCrimeTask mSaveCrimeTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.alert_options_settings);

        Metrics.logEvent("settings-alert");
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.getSupportActionBar().setTitle(getString(R.string.alert_options));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not once, so the preference tree below is adjusted again each time
        // the screen comes back.
        PreferenceCategory prefsCat = (PreferenceCategory) findPreference(
                mActivity.getString(R.string.pref_alerts));

        // Notification Sound Settings
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before Android O only the in-app sound checkbox is kept, so the link to system
            // notification settings is removed.
            final Preference soundOreoPref = prefsCat.findPreference(
                    mActivity.getString(R.string.pref_alert_sound_oreo));

            if (soundOreoPref != null) {
                prefsCat.removePreference(soundOreoPref);
            }

        } else {
            final Preference soundOreoPref = prefsCat.findPreference(
                    mActivity.getString(R.string.pref_alert_sound_oreo));
            final String soundLink = getString(R.string.alert_sound_oreo_summary_link);
            final SpannableString summaryText = new SpannableString(
                    getString(R.string.alert_sound_oreo_summary, soundLink));
            // The link text is located inside the formatted summary, so the colour lands on it
            // wherever the string resource puts it; for example, a link 8 characters long starting
            // at index 20 is coloured over 20 to 28.
            int linkIndex = summaryText.toString().indexOf(soundLink);
            summaryText.setSpan(
                    new ForegroundColorSpan(mActivity.getColor(R.color.primary)),
                    linkIndex, linkIndex + soundLink.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            soundOreoPref.setSummary(summaryText);
            // Opens the system notification settings for this app's package; returning true marks
            // the click as handled.
            soundOreoPref.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName()));
                return true;
            });

            // From Android O on, the system settings link replaces the in-app sound checkbox, so
            // the checkbox is removed.
            final Preference soundPref = prefsCat.findPreference(
                    mActivity.getString(R.string.pref_alert_sound));

            if (soundPref != null) {
                prefsCat.removePreference(soundPref);
            }
        }

        // Circle Settings
        PreferenceCategory prefCircles = (PreferenceCategory) findPreference(
                mActivity.getString(R.string.pref_circles));
        // Clearing first stops repeated starts from adding duplicate circle entries.
        prefCircles.removeAll();

        Circles circles = mCirclesManager.getCircles();
        // With no circles there is nothing to list, so the screen is left with an error toast and
        // no user fetch is started.
        if (circles == null) {
            mActivity.onBackPressed();
            Toast.makeText(mActivity, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            return;
        }

        for(final Circle circle : circles) {
            // Each circle gets its own entry, and the captured final circle sends a click to that
            // circle's preferences screen.
            Preference pref = new Preference(mActivity);
            pref.setTitle(circle.getName());
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    CirclePreferencesFragment.start(mActivity, circle);
                    return true;
                }
            });
            prefCircles.addPreference(pref);
        }

        // Fetch only when no user is cached and no fetch is already running.
        if (mUser == null && mGetUserTask == null) {
            mGetUserTask = new GetUserTask();
            mGetUserTask.execute();
        }
    }

    @Override
    public void onStop() {
        // A fetch still pending when the screen stops is cancelled; mGetUserTask is not cleared
        // here.
        if (mGetUserTask != null) {
            mGetUserTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Called from GetUserTask.onComplete after a successful refresh. It reads the user from
     * UserManager, and a null user leaves the checkbox state as it is.
     */
    public void updateUser() {
        final CheckBoxPreference crimePreference = (CheckBoxPreference) findPreference(
                mActivity.getString(R.string.pref_alert_crime));
        User user = UserManager.getInstance(mActivity).getUser2();
        if (user != null) {
            crimePreference.setChecked(user.areCrimeAlertsEnabled());
        }

        // The upsell hook appears when the user tries to enable the setting without
        //  the sex offenders feature
        crimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The block applies only when turning alerts on while premiumCrimeSex is enabled
                // and skuSexOffenders is not. Returning false rejects the change, so the box stays
                // unchecked. Example: box unchecked, premiumCrimeSex on, skuSexOffenders off, so
                // the upsell shows; with skuSexOffenders on, the save path runs.
                if (!crimePreference.isChecked()
                        && Features.isEnabledForActiveCircle(getContext(),
                                "premiumCrimeSex")
                        && !Features.isEnabledForActiveCircle(getContext(),
                                "skuSexOffenders")) {
                    if (mPremiumUpsellHookDialog == null) {
                        mPremiumUpsellHookDialog = PremiumUpsellHookDialog.newInstance(
                                PremiumUpsellHookDialog.PremiumPromoType.CRIME, "crime-alerts-premium-show",
                                "crime-alerts-premium-click",
                                "crime-alerts-premium-click-trial");
                    }
                    if (!mPremiumUpsellHookDialog.isAdded()) {
                        mPremiumUpsellHookDialog.show(mActivity.getSupportFragmentManager(),
                                "PremiumUpsellHookDialog");
                    }
                    return false;
                } else {
                    // Returning true lets the checkbox change at once; SaveCrimeTask puts it back
                    // if the server call fails.
                    boolean checked = (boolean) newValue;
                    if (checked) {
                        Metrics.logEvent("settings-alert-crime-on");
                    } else {
                        Metrics.logEvent("settings-alert-crime-off");
                    }

                    mSaveCrimeTask = new SaveCrimeTask(checked);
                    mSaveCrimeTask.execute();
                    return true;
                }
            }
        });

        // Notification Sound Settings
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Only before Android O, where onStart kept this checkbox; each change is mirrored
            // into the pref_alert_sound setting.
            CheckBoxPreference soundPref = (CheckBoxPreference) findPreference(
                    mActivity.getString(R.string.pref_alert_sound));
            soundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean checked = (boolean) newValue;
                    SettingsProvider.setBoolean(mActivity,
                            "pref_alert_sound", checked);
                    return true;
                }
            });
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    @Override
    protected void invalidateData(Intent intent) {

    }

    /**
     * doInBackground waits for the user manager to finish refreshing, then caches the user in
     * mUser. It returns null itself, so onComplete goes to updateUser.
     */
    private class GetUserTask extends ProgressAsyncTask<Void, Void, Exception> {
        public GetUserTask() {
            super(mActivity);
        }

        @Override
        protected void onComplete(Exception exception) {
            if (exception == null) {
                updateUser();
            } else {
                Toast.makeText(mActivity, exception.getLocalizedMessage(), Toast.LENGTH_LONG)
                        .show();
            }
            // Clearing the field lets a later onStart begin a new fetch if mUser is still null.
            mGetUserTask = null;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            mUserManager.awaitRefresh();
            mUser = mUserManager.getUser2();
            return null;
        }
    }

    /**
     * Sends the crime alert flag to the server as "1" for on or "0" for off.
     */
    private class SaveCrimeTask extends AsyncTask<Void, Void, Exception> {
        private boolean showCrime;

        public SaveCrimeTask(boolean checked) {
            showCrime = checked;
        }

        @Override
        protected void onPreExecute() {
            final CheckBoxPreference crimePreference = (CheckBoxPreference) findPreference(
                    mActivity.getString(R.string.pref_alert_crime));
            // Disabled during the save so the user cannot toggle again while a request is running.
            crimePreference.setEnabled(false);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                User.savePreferenceForUser(mActivity, "settings[crimeAlerts]",
                        showCrime ? "1" : "0");
                return null;
            } catch (ApiException e) {
                // The error is returned, not thrown, so onPostExecute can report it on the UI
                // thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception exception) {
            final CheckBoxPreference crimePreference = (CheckBoxPreference) findPreference(
                    mActivity.getString(R.string.pref_alert_crime));
            if (exception != null) {
                Toast.makeText(mActivity, exception.getLocalizedMessage(), Toast.LENGTH_LONG)
                        .show();
                // The listener has already accepted the change, so failure restores the opposite
                // of the sent value; for example, sending on (true) and failing sets the box back
                // to unchecked.
                crimePreference.setChecked(!showCrime);
            }
            // Re-enabled whether the save succeeded or failed.
            crimePreference.setEnabled(true);
        }
    }
}
