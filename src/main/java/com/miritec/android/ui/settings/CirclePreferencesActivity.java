/*
 * Per-circle alert settings screen with email, push and SMS checkboxes and a places entry. onStart
 * takes the circle from the intent and puts its name in the action bar title. onResume starts a
 * background load of the circle's preferences when none are held yet, and attaches change
 * listeners to each checkbox and to the places entry. The static accessors let outside code store
 * loaded preferences and call applyPreferences to show them.
 */
package com.miritec.android.ui.settings;

import android.app.Dialog;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.actionbarsherlock.app.ActionBar;
import com.miritec.AlertEmailChangeListener;
import com.miritec.AlertPushChangeListener;
import com.miritec.AlertSmsChangeListener;
import com.miritec.android.utils.Analytics;
import com.miritec.CirclePreferencesLoadTask;
import com.miritec.PlacesClickListener;
import com.miritec.SettingsBaseActivity;
import com.belroria.android.friendlocator.R;
import com.miritec.android.models.CirclePreferences;
import com.miritec.android.models.gson.Circle;

public class CirclePreferencesActivity extends SettingsBaseActivity implements ServiceConnection {
    private CirclePreferences preferences;
    private CirclePreferencesLoadTask loadTask;
    private Circle circle;

    public static CirclePreferences accessPreferences(CirclePreferencesActivity activity) {
        return activity.preferences;
    }

    public static CirclePreferences accessSetPreferences(CirclePreferencesActivity activity, CirclePreferences preferences) {
        activity.preferences = preferences;
        return preferences;
    }

    public static void accessDisplayDialog(CirclePreferencesActivity activity, Dialog dialog) {
        activity.displayDialog(dialog);
    }

    public static Circle accessCircle(CirclePreferencesActivity activity) {
        return activity.circle;
    }

    public static void accessApplyPreferences(CirclePreferencesActivity activity) {
        activity.applyPreferences();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.circle_preferences);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The circle extra must be present, because its name and ID are used right after, here and
        // in onResume.
        circle = (Circle)getIntent().getParcelableExtra("com.miritec.ui.EXTRA_CIRCLE");
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(String.format(getString(R.string.circles_preferences), circle.getName()));
        Analytics.trackEvent("settings-alert-pick",
             new Object[]{
            
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a load only if nothing is loaded yet and no earlier task is currently RUNNING; a
        // finished, cancelled or still pending task does not block a new one.
        if(preferences == null && (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING)) {
            loadTask = new CirclePreferencesLoadTask(this);
            loadTask.execute(new String[]{circle.getId()});
        }
        ((CheckBoxPreference)findPreference("pref_alert_email")).setOnPreferenceChangeListener(new AlertEmailChangeListener(this));
        ((CheckBoxPreference)findPreference("pref_alert_push")).setOnPreferenceChangeListener(new AlertPushChangeListener(this));
        ((CheckBoxPreference)findPreference("pref_alert_sms")).setOnPreferenceChangeListener(new AlertSmsChangeListener(this));
        findPreference("pref_places").setOnPreferenceClickListener(new PlacesClickListener(this));
    }

    /**
     * Copies the loaded email, push and SMS flags onto the checkboxes, and leaves the boxes
     * unchanged before any load. setChecked does not call the change listeners, so applying values
     * here does not trigger them.
     */
    private void applyPreferences() {
        if(preferences != null) {
            ((CheckBoxPreference)findPreference("pref_alert_email")).setChecked(preferences.sendEmail);
            ((CheckBoxPreference)findPreference("pref_alert_push")).setChecked(preferences.sendPush);
            ((CheckBoxPreference)findPreference("pref_alert_sms")).setChecked(preferences.sendSMS);
        }
    }
}
