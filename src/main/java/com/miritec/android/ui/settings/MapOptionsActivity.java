/*
 * Preference screen for the map layer settings: hospital, fire, police, offender, advisor and
 * crime history. onCreate loads the preference XML, then bindPreferences looks up each preference
 * by key and sets the action bar title. syncPreferences overrides a base-class hook: it reads the
 * User from CircleManager, writes that user's map settings into the default SharedPreferences
 * under the same keys, shows them in the preferences and attaches a change listener to each. A
 * NullPointerException anywhere in that sync is caught and logged, so the rest of the sync is
 * skipped.
 */
package com.miritec.android.ui.settings;

import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.miritec.MapHospitalChangeListener;
import com.miritec.MapFireChangeListener;
import com.miritec.MapPoliceChangeListener;
import com.miritec.MapOffenderChangeListener;
import com.miritec.MapAdvisorChangeListener;
import com.miritec.MapCrimeDurationChangeListener;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.Analytics;
import com.miritec.android.models.User;
import com.miritec.CircleManager;
import com.belroria.android.friendlocator.R;
import com.miritec.SettingsBaseActivity;

public class MapOptionsActivity extends SettingsBaseActivity implements ServiceConnection {

    /**
     * Re-read from CircleManager on every sync, not only once at creation.
     */
    private User user;

    // The map option preferences
    private CheckBoxPreference hospitalPref;
    private CheckBoxPreference firePref;
    private CheckBoxPreference policePref;
    private CheckBoxPreference offenderPref;
    private CheckBoxPreference advisorPref;
    private ListPreference crimeDurationPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.map_options_settings);
        bindPreferences();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Analytics.trackEvent("settings-map");
   }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }

    @Override
    public void syncPreferences() {
        try {
        	// The user's values are written to the default SharedPreferences under the keys the
        	// preference items use, so stored values match the user before the screen shows them;
        	// each write commits on its own.
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            user = CircleManager.getInstance(this).getUser();
            
            // store the user's map settings in the default shared preferences
            prefs.edit().putBoolean("pref_map_hospital", user.getMapHospital()).commit();
            prefs.edit().putBoolean("pref_map_fire", user.getMapFire()).commit();
            prefs.edit().putBoolean("pref_map_police", user.getMapPolice()).commit();
            prefs.edit().putBoolean("pref_map_offender", user.getMapSexOffenders()).commit();
            prefs.edit().putBoolean("pref_map_advisor", user.getMapAdvisor()).commit();
            prefs.edit().putString("pref_map_crime", user.getMapCrimeDuration()).commit();
            
        	// Show the user's current settings
        	hospitalPref.setChecked(user.getMapHospital());
            // Each checkbox first shows the user's current value and then gets its own listener,
            // which is handed this activity.
            hospitalPref.setOnPreferenceChangeListener(new MapHospitalChangeListener(this));

        	firePref.setChecked(user.getMapFire());
        	firePref.setOnPreferenceChangeListener(new MapFireChangeListener(this));
        	
        	policePref.setChecked(user.getMapPolice());
        	policePref.setOnPreferenceChangeListener(new MapPoliceChangeListener(this));
        	
        	offenderPref.setChecked(user.getMapSexOffenders());
        	offenderPref.setOnPreferenceChangeListener(new MapOffenderChangeListener(this));
        	
        	advisorPref.setChecked(user.getMapAdvisor());
        	advisorPref.setOnPreferenceChangeListener(new MapAdvisorChangeListener(this));
        	
        	// The crime list's value is the stored duration code, and the summary below turns it
        	// into readable text.
        	String selectedDuration = user.getMapCrimeDuration();
        	crimeDurationPref.setValue(selectedDuration);
        	StringBuffer summary = new StringBuffer();

        	// The summary follows the crime on/off flag, not the duration. With the flag on and
        	// "2w" the summary reads "ON: 2 weeks". Codes are matched without regard to case. A
        	// code outside the seven handled leaves just "ON: ". With the flag off the summary is
        	// "OFF" whatever the duration.
        	if (user.getMapCrime()) {
        		summary.append("ON: ");
        		
            	if (selectedDuration.equalsIgnoreCase("a")) {
            		summary.append("Auto-select");
            	}
            	else if (selectedDuration.equalsIgnoreCase("1w")) {
            		summary.append("1 week");
            	}
            	else if (selectedDuration.equalsIgnoreCase("2w")) {
            		summary.append("2 weeks");
            	}
            	else if (selectedDuration.equalsIgnoreCase("1m")) {
            		summary.append("1 month");
            	}
            	else if (selectedDuration.equalsIgnoreCase("3m")) {
            		summary.append("3 months");
            	}
            	else if (selectedDuration.equalsIgnoreCase("6m")) {
            		summary.append("6 months");
            	}
            	else if (selectedDuration.equalsIgnoreCase("1y")) {
            		summary.append("1 year");
            	}

            } else {
            	summary.append("OFF");
            }
            
        	crimeDurationPref.setSummary(summary.toString());
            // The listener is given the duration that was current at sync time.
            crimeDurationPref.setOnPreferenceChangeListener(new MapCrimeDurationChangeListener(this, selectedDuration));
            
        } catch(NullPointerException npe) {
            Logger.d("MapOptionsActivity", npe.getLocalizedMessage());
        }
    }

    private void bindPreferences() {
        // findPreference returns null when a key is missing from the loaded XML, and
        // syncPreferences then fails on that null and logs it.
        hospitalPref = (CheckBoxPreference) findPreference("pref_map_hospital");
        firePref = (CheckBoxPreference) findPreference("pref_map_fire");
        policePref = (CheckBoxPreference) findPreference("pref_map_police");
        offenderPref = (CheckBoxPreference) findPreference("pref_map_offender");
        advisorPref = (CheckBoxPreference) findPreference("pref_map_advisor");
        crimeDurationPref = (ListPreference) findPreference("pref_map_crime");

    	// The action bar title is set here, after the preferences are bound.
    	ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(true);
		bar.setTitle(R.string.map_options);
    }
}
