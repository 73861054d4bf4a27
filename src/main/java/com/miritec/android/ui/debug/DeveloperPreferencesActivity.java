/*
 * Shows developer preferences from an XML resource and keeps each text preference's summary equal
 * to its current value. onCreate fills the summaries by walking the screen and recursing into
 * categories, and onSharedPreferenceChanged refreshes the one preference that changed. The change
 * listener is registered only between onResume and onPause. When the debug API address changes for
 * an authenticated user, ResetApiUrlTask logs out in the background, then opens either the FUE
 * intro or the onboarding intro and finishes this activity.
 */
package com.miritec.android.ui.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.belroria.android.friendlocator.R;
import com.miritec.android.fue.LoginScreens.FueEligibility;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.services.UserService;
import com.miritec.android.ui.ActivityAsyncTask;
import com.miritec.android.ui.onboarding.OnboardingIntroActivity;
import com.miritec.android.utils.ActivityTracker;

public class DeveloperPreferencesActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_developer);
        addPreferencesFromResource(R.xml.preferences_developer);
        // Only top-level items are visited here; updateSummaries descends into categories itself.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            updateSummaries(getPreferenceScreen().getPreference(i));
        }
        final Preference resetPreference = findPreference(getString(R.string.pref_key_debug_reset_api_url));
        // The reset preference must exist in the XML, or findPreference returns null and this call
        // throws.
        resetPreference.setOnPreferenceClickListener(new ResetApiUrlClickListener(this));
    }


    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.activityStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means changes made while the screen
        // is not in the foreground do not refresh summaries or trigger a logout.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A key with no preference on this screen gives null, which updateSummary ignores because
        // null fails its instanceof check.
        Preference p = findPreference(key);
        updateSummary(p);
        // A URL change logs out only an authenticated user; with no session there is nothing to
        // reset.
        if (key.equals(getString(R.string.pref_key_debug_api_url)) && User.isAuthenticated(this)) {
            new ResetApiUrlTask(this).execute(new Void[0]);
        }
    }

    private void updateSummaries(Preference preference) {
        // Nested categories are handled by recursion, so leaf preferences are reached at any
        // depth.
        if (preference instanceof PreferenceCategory) {
            PreferenceCategory category = (PreferenceCategory)preference;
            for (int i = 0; i < category.getPreferenceCount(); i++) {
                updateSummaries(category.getPreference(i));
            }
        }
        else {
            updateSummary(preference);
        }
    }

    private void updateSummary(Preference p) {
        // Only text preferences get a summary; other types keep what the XML defines.
        if (p instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference)p;
            p.setSummary(editTextPref.getText());
        }
    }

    class ResetApiUrlTask extends ActivityAsyncTask {

        ResetApiUrlTask(Context context) {
            // The wait text and the false flag are passed to ActivityAsyncTask unchanged.
            super(context, context.getString(R.string.wait_txt), false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            logout((Void[]) params);
            return null;
        }

        @Override
        protected void onComplete(Object obj) {
            // obj is always null because doInBackground returns null, so the cast to Void cannot
            // fail.
            openIntroScreen((Void) obj);
        }

        protected Void logout(Void... voids) {
            UserService.logout(DeveloperPreferencesActivity.this);
            return null;
        }

        // at the end of the log out process switch to the intro activity
        protected void openIntroScreen(Void void1) {
            // FUE eligibility picks which intro screen opens after logout.
            if (FueEligibility.isEligible()) {
                FueIntroActivity.start(DeveloperPreferencesActivity.this);
            } else {
                OnboardingIntroActivity.start(DeveloperPreferencesActivity.this);
            }
            DeveloperPreferencesActivity.this.finish(); // close the settings activity
        }

    } // class ResetApiUrlTask

}
