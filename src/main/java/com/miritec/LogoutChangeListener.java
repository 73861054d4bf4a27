/*
 * Uses the activity's settingsHelper field as a once-only flag: the first change creates the
 * helper and calls logout, and later changes find it set and skip.
 */
package com.miritec;

import android.preference.Preference;

import com.miritec.android.ui.settings.SettingsActivity;

/**
 * A confirmed logout preference starts the logout once; later changes start nothing more.
 */
public class LogoutChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity activity;

    public LogoutChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (activity.settingsHelper == null) {
            activity.settingsHelper = new SettingsHelper(activity);
            activity.settingsHelper.logout();
        }
        // Returning true lets the preference store the new value every time.
        return true;
    }
}
