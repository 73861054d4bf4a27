/*
 * Handles the crime period choice. It tracks an analytics event for known codes, sends the period
 * and the derived on/off crime flag together in one MapSettingTask, and rewrites the preference
 * summary to show the choice.
 */
package com.miritec;

import android.preference.ListPreference;
import android.preference.Preference;

import com.miritec.android.ui.settings.MapOptionsActivity;
import com.miritec.android.utils.Analytics;

/**
 * The crime period shown on the map: "o" turns crimes off, any other code ("a", "1w", "2w", "1m",
 * "3m", "6m", "1y") turns them on for that period. The summary follows the choice.
 */
public class MapCrimeDurationChangeListener implements Preference.OnPreferenceChangeListener {

    /**
     * Maps lower-case period codes to the suffix of the analytics event name.
     */
    private static final java.util.Map<String, String> EVENTS = new java.util.HashMap<String, String>();

    static {
        EVENTS.put("o", "off");
        EVENTS.put("a", "auto");
        EVENTS.put("1w", "1week");
        EVENTS.put("2w", "2weeks");
        EVENTS.put("1m", "1month");
        EVENTS.put("3m", "3months");
        EVENTS.put("6m", "6months");
        EVENTS.put("1y", "1year");
    }

    private final MapOptionsActivity activity;
    private final String previousDuration;

    public MapCrimeDurationChangeListener(MapOptionsActivity activity, String previousDuration) {
        this.activity = activity;
        this.previousDuration = previousDuration;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = String.valueOf(newValue);
        // Off is matched ignoring case, so "O" also turns crimes off and sends settings[crime]=0.
        boolean off = value.equalsIgnoreCase("o");
        // The code is lower-cased before lookup, so "1W" tracks "settings-map-crime-1week". An
        // unknown code tracks nothing but is still sent.
        String event = EVENTS.get(value.toLowerCase());
        if (event != null) {
            Analytics.track("settings-map-crime-" + event);
        }
        new MapSettingTask(activity)
                .put("settings[crimeDuration]", value)
                .put("settings[crime]", off ? "0" : "1")
                .execute();
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            int index = list.findIndexOfValue(value);
            // The label is the list entry at the value's index, or the raw value when the list
            // does not contain it. For example, "3m" shows "ON: " followed by its entry text, and
            // "o" shows "OFF".
            CharSequence label = index >= 0 && list.getEntries() != null ? list.getEntries()[index] : value;
            preference.setSummary(off ? "OFF" : "ON: " + label);
        }
        return true;
    }
}
