/*
 * Saves the police-station toggle: flag turns the new value into "1" or "0", an analytics event
 * ending in "on" or "off" is tracked, and settings[police] is sent in the background.
 */
package com.miritec;

import android.preference.Preference;

import com.miritec.android.ui.settings.MapOptionsActivity;
import com.miritec.android.utils.Analytics;

/**
 * Shows or hides police stations on the map.
 */
public class MapPoliceChangeListener implements Preference.OnPreferenceChangeListener {

    private final MapOptionsActivity activity;

    public MapPoliceChangeListener(MapOptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String flag = MapSettingTask.flag(newValue);
        Analytics.track("settings-change-police-" + ("1".equals(flag) ? "on" : "off"));
        new MapSettingTask(activity).put("settings[police]", flag).execute();
        // Returns true whatever the server answers, so the preference keeps the user's choice.
        return true;
    }
}
