/*
 * Saves the fire-station toggle: the new value becomes "1" or "0" through flag, an "on" or "off"
 * analytics event is tracked, and settings[fire] is sent in the background.
 */
package com.miritec;

import android.preference.Preference;

import com.miritec.android.ui.settings.MapOptionsActivity;
import com.miritec.android.utils.Analytics;

/**
 * Shows or hides fire stations on the map.
 */
public class MapFireChangeListener implements Preference.OnPreferenceChangeListener {

    private final MapOptionsActivity activity;

    public MapFireChangeListener(MapOptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String flag = MapSettingTask.flag(newValue);
        Analytics.track("settings-change-fire-" + ("1".equals(flag) ? "on" : "off"));
        new MapSettingTask(activity).put("settings[fire]", flag).execute();
        // Always returns true, so the preference keeps the chosen value even if the save later
        // fails.
        return true;
    }
}
