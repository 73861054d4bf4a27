/*
 * Shows a circle's email, push and SMS alert settings as checkboxes and keeps them in step with
 * the server. onResume starts a background load of the circle's settings into the shared
 * preferences field, and updateUI copies that field into the checkboxes. Each checkbox change
 * writes the new value into the field. A save task then sends it, stores the server's reply back
 * in the same field and refreshes the checkboxes. SMS changes go through only for premium circles;
 * other circles get an upgrade dialog instead.
 */
package com.miritec.android.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.CirclesAlertPreferencesManager;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.base.PreferenceFragment;
import com.miritec.android.ui.premium.PremiumActivityLauncher;
import com.miritec.android.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.Logger;

public class CirclePreferencesFragment extends PreferenceFragment {
    private static final String LOG_TAG = "CirclePreferencesActivity";
    public static final String EXTRA_CIRCLE = "com.miritec.ui.EXTRA_CIRCLE";

    public static final String PREF_EMAIL = "pref_alert_email";
    public static final String PREF_PUSH = "pref_alert_push";
    public static final String PREF_SMS = "pref_alert_sms";
    public static final String PREF_PLACES = "pref_places";

    /**
     * Alert settings from the server. The field is null until the first load succeeds and is
     * replaced by the reply of each save or resync. Both background tasks write it, and updateUI
     * reads it.
     */
    CirclesAlertPreferencesManager preferences;
    Circle mCircle;
    /**
     * Kept so onResume can tell whether a load is still running and not start a second one.
     */
    private LoadCirclePreferences loadPreferences;

    /**
     * Packs the circle into the arguments bundle under EXTRA_CIRCLE, which onCreate reads back
     * into mCircle.
     */
    public static void start(Context context, Circle circle) {
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_CIRCLE, circle);
        start(context, CirclePreferencesFragment.class, extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.track("settings-alert-pick");
        addPreferencesFromResource(R.xml.circle_preferences);
        Bundle b = getArguments();
        if (b != null) {
            // mCircle stays null when no arguments were given, yet onResume reads its name and id.
            mCircle = b.getParcelable(EXTRA_CIRCLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.getSupportActionBar().a(
                String.format(getString(R.string.circles_preferences), mCircle.getName()));
        // A load starts only while no settings are held and no load is running. A resume during a
        // load or after a successful one does not fetch again.
        if (preferences == null
                && (loadPreferences == null || loadPreferences.getStatus() != AsyncTask.Status.RUNNING)) {
            loadPreferences = new LoadCirclePreferences();
            loadPreferences.execute(mCircle.getId());
        }
        // Listeners are set again on every resume; each call replaces the previous listener on
        // that checkbox.
        CheckBoxPreference email = (CheckBoxPreference) findPreference(PREF_EMAIL);
        email.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                    final Object newValue) {
                final boolean newEmailValue = (Boolean) newValue;
                // The field is set before the save starts. The save then replaces it with the
                // server's reply, or with a fresh copy if the save fails. Returning true lets the
                // checkbox keep its new state.
                preferences.sendEmail = newEmailValue;
                if (newEmailValue) {
                    Analytics.track("settings-alert-pick-email-on");
                }
                else {
                    Analytics.track("settings-alert-pick-email-off");
                }
                // The first argument names the checkbox to disable during the save; the third is
                // the setting name sent in the API call.
                new SaveCirclePreferences(PREF_EMAIL, "email", newEmailValue).execute();
                return true;
            }
        });
        CheckBoxPreference push = (CheckBoxPreference) findPreference(PREF_PUSH);
        push.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                    final Object newValue) {
                final boolean newPushValue = (Boolean) newValue;
                preferences.sendPush = newPushValue;
                if (newPushValue) {
                    Analytics.track("settings-alert-pick-push-on");
                }
                else {
                    Analytics.track("settings-alert-pick-push-off");
                }
                new SaveCirclePreferences(PREF_PUSH, "push", newPushValue).execute();
                return true;
            }
        });

        CheckBoxPreference sms = (CheckBoxPreference) findPreference(PREF_SMS);
        sms.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                    final Object newValue) {
                final boolean newPushValue = (Boolean) newValue;
                // Non-premium circles skip both the field update and the save. Returning false
                // makes the checkbox keep its old state, so SMS cannot be switched from here.
                boolean ok = mCircle.isPremium();
                if (ok) {
                    preferences.sendSMS = newPushValue;
                    if (newPushValue) {
                        Analytics.track("settings-alert-pick-sms-on");
                    }
                    else {
                        Analytics.track("settings-alert-pick-sms-off");
                    }
                    new SaveCirclePreferences(PREF_SMS, "sms", newPushValue).execute();
                }
                else { // show premium upsell
                    Analytics.track("sms-premium-show");
                    // The positive button tracks the click and opens the premium screen. The
                    // negative button only closes the dialog.
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.premium_upgrade_dialog_title)
                            .setMessage(R.string.premium_upgrade_sms_dialog_copy)
                            .setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Analytics.track("sms-premium-click");
                                            PremiumActivityLauncher.launch(mActivity, false);
                                            dialog.dismiss();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            })
                            .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Analytics.track("sms-premium-click");
                                            PremiumActivityLauncher.launch(mActivity, false);
                                            dialog.dismiss();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            })
                            .show();
                    ok = false;
                }
                return ok;
            }
        });

        // Opens the place-alert settings for this circle; returning true marks the click as
        // handled.
        findPreference(PREF_PLACES).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PlaceAlertsSettingsFragment.start(mActivity, mCircle.getId());
                return true;
            }
        });
    }

    // UI
    private void updateUI() {
        // Does nothing before the first successful load, leaving the checkboxes as they are.
        if (preferences != null) {
            ((CheckBoxPreference) findPreference(PREF_EMAIL)).setChecked(preferences.sendEmail);
            ((CheckBoxPreference) findPreference(PREF_PUSH)).setChecked(preferences.sendPush);
            ((CheckBoxPreference) findPreference(PREF_SMS)).setChecked(preferences.sendSMS);
        }
    }

    @Override
    protected void invalidateData(Intent dataChangedIntent) {
    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    /**
     * Fetches the circle's settings in the background into preferences. Only the first argument,
     * the circle id, is read.
     */
    private class LoadCirclePreferences extends ProgressAsyncTask<String, Void, Exception> {
        public LoadCirclePreferences() {
            super(mActivity, R.string.loading_prefs);
        }

        @Override
        protected void onComplete(Exception exception) {
            // A load that ends without error but with no value closes the screen without a toast.
            // A failed load shows its error and closes the screen.
            if (exception == null && preferences == null) {
                finish();
            }
            else if (exception == null) {
                // Success with a value: show the loaded settings.
                updateUI();
            }
            else {
                Toast.makeText(mActivity, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected Exception doInBackground(String... circleId) {
            try {
                preferences = CirclesAlertPreferencesManager.getFromApi(mActivity, circleId[0]);
            }
            catch (ApiException e) {
                // The failure is returned rather than thrown so onComplete can show its message.
                return e;
            }
            return null;
        }
    }

    /**
     * Sends one setting to the server and refreshes the checkboxes from the result. The preference
     * is disabled from start to end, so the user cannot change it again while its save is in
     * flight.
     */
    class SaveCirclePreferences extends AsyncTask<Void, Void, Exception> {

        private String prefKey;
        private String prefParam;
        private boolean value;

        public SaveCirclePreferences(String prefKey, String prefParam, boolean value) {
            this.prefKey = prefKey;
            this.prefParam = prefParam;
            this.value = value;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findPreference(prefKey).setEnabled(false);
        }

        @Override
        protected void onPostExecute(Exception exception) {
            if (exception != null) {
                Toast.makeText(mActivity, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
            // Runs on success and failure alike. After a failed save the checkboxes show whatever
            // the resync left in preferences.
            updateUI();
            findPreference(prefKey).setEnabled(true);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                preferences = CirclesAlertPreferencesManager.saveToApi(mActivity,
                        mCircle.getId(), prefParam, value);
                return null;
            }
            catch (ApiException e) {
                // After a failed save the settings are fetched again, so the screen matches the
                // server rather than the value the listener wrote. If that fetch also fails, the
                // listener's value stays and only a log line is written. The original save error
                // is still the one returned and shown.
                try {
                    preferences = CirclesAlertPreferencesManager.getFromApi(mActivity, mCircle.getId());
                }
                catch ( ApiException ee ) {
                    Logger.error(LOG_TAG, "Could not resync with platform", ee);
                }
                return e;
            }
        }

    }
}
