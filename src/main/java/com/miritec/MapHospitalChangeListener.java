/*
 * Saves the hospital toggle: flag turns the new value into "1" or "0", an analytics event ending
 * in "on" or "off" is tracked, and settings[hospital] is sent in the background.
 */
package com.miritec;

import android.preference.Preference;

import com.miritec.android.ui.settings.MapOptionsActivity;
import com.miritec.android.utils.Analytics;

/**
 * Shows or hides hospitals on the map.
 */
public class MapHospitalChangeListener implements Preference.OnPreferenceChangeListener {

    private final MapOptionsActivity activity;

    public MapHospitalChangeListener(MapOptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String flag = MapSettingTask.flag(newValue);
        Analytics.track("settings-change-hospital-" + ("1".equals(flag) ? "on" : "off"));
        new MapSettingTask(activity).put("settings[hospital]", flag).execute();
        // Returns true whatever the server answers, so the preference keeps the user's choice.
        return true;
    }
}
