/*
 * Saves the registered-offender toggle: the new value becomes "1" or "0" through flag, an "on" or
 * "off" analytics event is tracked, and it is sent under the settings[sexOffenders] key in the
 * background.
 */
package com.miritec;

import android.preference.Preference;

import com.miritec.android.ui.settings.MapOptionsActivity;
import com.miritec.android.utils.Analytics;

/**
 * Shows or hides registered offenders on the map.
 */
public class MapOffenderChangeListener implements Preference.OnPreferenceChangeListener {

    private final MapOptionsActivity activity;

    public MapOffenderChangeListener(MapOptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String flag = MapSettingTask.flag(newValue);
        Analytics.track("settings-change-offender-" + ("1".equals(flag) ? "on" : "off"));
        new MapSettingTask(activity).put("settings[sexOffenders]", flag).execute();
        // Always returns true, so the preference keeps the chosen value even if saving fails.
        return true;
    }
}
