/*
 * Saves the advisor toggle: flag turns the new value into "1" or "0", an analytics event ending in
 * "on" or "off" is tracked, and the flag is sent as settings[advisor] in the background.
 */
package com.miritec;

import android.preference.Preference;

import com.miritec.android.ui.settings.MapOptionsActivity;
import com.miritec.android.utils.Analytics;

/**
 * Shows or hides the advisor on the map.
 */
public class MapAdvisorChangeListener implements Preference.OnPreferenceChangeListener {

    private final MapOptionsActivity activity;

    public MapAdvisorChangeListener(MapOptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String flag = MapSettingTask.flag(newValue);
        Analytics.track("settings-change-advisor-" + ("1".equals(flag) ? "on" : "off"));
        new MapSettingTask(activity).put("settings[advisor]", flag).execute();
        // Returns true whatever the server answers, so the preference keeps the chosen value even
        // if saving fails.
        return true;
    }
}
