/*
 * Shows and saves a circle's email and push alert settings as two checkboxes. The circle arrives
 * as a parcelable argument, and onResume starts loading its settings from the API unless they are
 * already held or a load is running. When the load completes, it either fills the checkboxes or
 * closes the screen. Each checkbox change starts a save that sends that one setting and replaces
 * the held settings with the API's reply. A failed save redraws the checkboxes from the held
 * values.
 */
package com.miritec.android.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.CirclesAlertPreferencesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.shared.base.PreferenceFragment;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;

public class CirclePreferencesFragment extends PreferenceFragment {

    private final static String LOG_TAG = "CirclePreferencesActivity";
    public static final String EXTRA_CIRCLE = "com.miritec.ui.EXTRA_CIRCLE";

    private Circle mCircle;
    private Circle currentActiveCircle;
    public static final String PREF_EMAIL = "pref_alert_email";
    public static final String PREF_PUSH = "pref_alert_push";

    private CirclesAlertPreferencesManager preferences;
    private LoadCirclePreferences loadPreferences;

    public static void start(Context context, Circle circle) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_CIRCLE, circle);
        start(context, CirclePreferencesFragment.class, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Metrics.logEvent("settings-alert-pick");
        addPreferencesFromResource(R.xml.circle_preferences);

        Bundle data = getArguments();
        if (data != null) {
            // onResume reads mCircle's name and id, so the arguments must carry the circle.
            mCircle = data.getParcelable(EXTRA_CIRCLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setTitle(
                String.format(getString(R.string.circles_preferences), mCircle.getName()));
        }

        // Loads only when nothing is held yet and no load is running, so returning to the screen
        // after a successful load reuses the held values.
        if (preferences == null && (loadPreferences == null || loadPreferences.getStatus() != AsyncTask.Status.RUNNING) ) {
            loadPreferences = new LoadCirclePreferences();
            loadPreferences.execute(mCircle.getId());
        }

        if (currentActiveCircle != null) {
            Circle circle = getCirclesManager().getCircle(mCircle.getId());
            if (circle != null && !circle.isPremium()) {
                getCirclesManager().setActiveCircle(currentActiveCircle);
            }
        }

        CheckBoxPreference pref = (CheckBoxPreference)this.findPreference(PREF_EMAIL);
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (Boolean)newValue;
                if (enabled) {
                    Metrics.logEvent("settings-alert-pick-email-on");
                } else {
                    Metrics.logEvent("settings-alert-pick-email-off");
                }

                // Returning true lets the checkbox show the new value at once, before the save
                // finishes; a failed save puts it back in onPostExecute.
                new SaveCirclePreferences("email", enabled).execute();
                return true;
            }
        });

        pref = (CheckBoxPreference)this.findPreference(PREF_PUSH);
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (Boolean)newValue;
                if (enabled) {
                    Metrics.logEvent("settings-alert-pick-push-on");
                } else {
                    Metrics.logEvent("settings-alert-pick-push-off");
                }
                new SaveCirclePreferences("push", enabled).execute();
                return true;
            }
        });
    }

    @Override
    protected void invalidateData(Intent intent) {
        // Not needed, handles it's own data pulling
    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    private void updateUI() {
        // Nothing to draw until a load or save has filled preferences.
        if (preferences == null)
            return;

        CheckBoxPreference pref = (CheckBoxPreference)this.findPreference(PREF_EMAIL);
        pref.setChecked(preferences.sendEmail);
        pref = (CheckBoxPreference)this.findPreference(PREF_PUSH);
        pref.setChecked(preferences.sendPush);
    }

    private class LoadCirclePreferences extends ProgressAsyncTask<String, Void, Exception> {

        public LoadCirclePreferences() {
            super(mActivity, R.string.loading_prefs);
        }

        @Override
        protected void onComplete(Exception e) {
            // A load that ends without error but with no preferences closes the screen; a failed
            // load shows its error below and closes it too.
            if (e == null && preferences == null) {
                finish();
                return;
            }
            if (e != null) {
                Toast.makeText(mActivity, e.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            updateUI();
        }

        @Override
        protected Exception doInBackground(String... params) {
            try {
                // params[0] is the circle id passed in onResume; the result is stored in the
                // shared field that updateUI reads.
                preferences = CirclesAlertPreferencesManager.getFromApi(mActivity, params[0]);
            } catch (ApiException e) {
                return e;
            }
            return null;
        }

    }

    /**
     * Runs without a progress dialog, so the checkbox stays usable while the save is in flight.
     */
    private class SaveCirclePreferences extends AsyncTask<Void, Void, Exception> {
        private String prefParam;
        private boolean value;

        public SaveCirclePreferences(String prefParam, boolean value) {
            this.prefParam = prefParam;
            this.value = value;
        }

        @Override
        protected void onPostExecute(Exception result) {
            if (result != null) {
                // preferences still holds the last loaded or saved values, so redrawing from it
                // undoes the checkbox change the user made.
                updateUI();
                Toast.makeText(mActivity, result.getLocalizedMessage(), Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // The keys match the "email" and "push" strings passed from onResume; the sent value
            // is also written into the preferences returned by the API.
            if (this.prefParam.equalsIgnoreCase("email")) {
                preferences.sendEmail = value;
            } else if (this.prefParam.equalsIgnoreCase("push")) {
                preferences.sendPush = value;
            }

        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // A successful reply replaces the whole preferences object; on failure the field
                // is left as it was.
                preferences = CirclesAlertPreferencesManager.saveToApi(mActivity,
                    mCircle.getId(), prefParam, value);
            } catch (ApiException e) {
                L360Log
                        .logError(LOG_TAG, "Could not save alert preferences to Platform", e);
                return e;
            }
            return null;
        }
    }

}
