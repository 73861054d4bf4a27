/*
 * Builds the settings screen from the settings XML resource and adds a drawer section for it. It
 * also attaches a LogoutChangeListener to the preference keyed "logout".
 */
package com.miritec.android.ui.settings;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.preference.Preference;

import com.miritec.LogoutChangeListener;
import com.miritec.android.utils.Analytics;
import com.miritec.BasePreferenceActivity;
import com.miritec.SettingsHelper;
import com.belroria.android.friendlocator.R;

public class SettingsActivity extends BasePreferenceActivity implements ServiceConnection {

  /**
   * Public and mutable, so other code can read or change it.
   */
  public static int requestCode = 101;

  public SettingsHelper settingsHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings);
    this.drawerItem = this.drawerController.addSection(R.string.settings_title);
    Preference logoutPreference = (Preference) findPreference("logout");
    logoutPreference.setOnPreferenceChangeListener(new LogoutChangeListener(this));
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The "settings" event is sent only when screen tracking applies to this class and
    // getOpenCount() returns 0.
    if (shouldTrackScreen(getClass())) {
      if (getOpenCount() == 0) {
        Analytics.trackEvent("settings");
      }
    }
  }
}
