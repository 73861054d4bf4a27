package com.miritec;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Base of the older settings screens whose preferences mirror the signed-in user's settings:
 * each time the update service is connected, {@link #syncPreferences()} shows them again.
 */
public class SettingsBaseActivity extends BasePreferenceActivity {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        syncPreferences();
    }

    /**
     * Shows the user's current settings in the screen's preferences.
     */
    public void syncPreferences() {
    }
}
