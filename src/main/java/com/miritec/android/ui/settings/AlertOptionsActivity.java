/*
 * Alert options settings screen that lists one clickable entry per known circle and loads circles
 * in the background when no user has been stored yet. onStart rebuilds the "pref_circles" category
 * from CircleManager's cached circles, with each entry opening alerts for its own circle through
 * CircleAlertClickListener. onStop cancels the circle loader. Outside code sets the user and
 * loader fields through static setters, which return the value they store.
 */
package com.miritec.android.ui.settings;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.actionbarsherlock.app.ActionBar;
import com.miritec.android.utils.Analytics;
import com.miritec.CircleAlertClickListener;
import com.miritec.CircleManager;
import com.miritec.CirclesLoadTask;
import com.miritec.CrimeAlertChangeListener;
import com.miritec.OptionsLoadTask;
import com.miritec.SettingsBaseActivity;
import com.belroria.android.friendlocator.R;
import com.miritec.android.models.User;
import com.miritec.android.models.gson.Circle;

import java.util.Iterator;

public class AlertOptionsActivity extends SettingsBaseActivity implements ServiceConnection {

    private CirclesLoadTask circlesLoader;
    private OptionsLoadTask optionsLoader;
    private User user;

    public static CirclesLoadTask accessSetCirclesLoader(AlertOptionsActivity activity, CirclesLoadTask circlesLoader) {
        activity.circlesLoader = circlesLoader;
        return circlesLoader;
    }

    public static OptionsLoadTask accessOptionsLoader(AlertOptionsActivity activity) {
        return activity.optionsLoader;
    }

    public static OptionsLoadTask accessSetOptionsLoader(AlertOptionsActivity activity, OptionsLoadTask optionsLoader) {
        activity.optionsLoader = optionsLoader;
        return optionsLoader;
    }

    public static User accessSetUser(AlertOptionsActivity activity, User user) {
        activity.user = user;
        return user;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.alert_options_settings);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(R.string.alert_options);
        Analytics.trackEvent("settings-alert",
             new Object[]{
            
            });
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Clearing first keeps repeated onStart calls from stacking duplicate entries; one entry
        // is then added for each cached circle, in iteration order.
        PreferenceCategory category = (PreferenceCategory)findPreference("pref_circles");
        category.removeAll();
        Iterator<Circle> iterator = CircleManager.getInstance(this).getCircles().iterator();
        do {
            if(!iterator.hasNext())
                break;
            Circle circle = iterator.next();
            Preference preference = new Preference(this);
            preference.setTitle(circle.getName());
            preference.setOnPreferenceClickListener(new CircleAlertClickListener(this, circle));
            category.addPreference(preference);
        } while(true);
        // The load runs only when no user has been stored and no loader exists yet. The loader
        // field is not cleared after stopping, so later starts skip the load unless the setter
        // resets it.
        if(user == null && circlesLoader == null) {
            circlesLoader = new CirclesLoadTask(this);
            circlesLoader.execute(new Void[0]);
        }
    }
    
    @Override
    protected void onStop() {
        // cancel(true) also interrupts the background thread if it is running, and it happens
        // before super.onStop.
        if(circlesLoader != null)
            circlesLoader.cancel(true);
        super.onStop();
    }

    /**
     * Attaches the crime-alert change listener to the "pref_alert_crime" checkbox preference.
     */
    public void setupCrimeAlert() {
        CheckBoxPreference pref = (CheckBoxPreference)findPreference("pref_alert_crime");
        Preference.OnPreferenceChangeListener listener = new CrimeAlertChangeListener(this);
        pref.setOnPreferenceChangeListener(listener);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        if(wasLastActivity(AlertOptionsActivity.class) && getRunningCount() == 0)
            Analytics.trackEvent("apptoforeground",
     new Object[]{
            
            });
    }
}
