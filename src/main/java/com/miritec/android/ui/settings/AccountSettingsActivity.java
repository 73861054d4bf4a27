/*
 * Account settings screen that loads its entries from the account_settings XML, titles the action
 * bar and logs a screen-view event when created.
 */
package com.miritec.android.ui.settings;

import android.content.ServiceConnection;
import android.os.Bundle;

import com.miritec.android.utils.Analytics;
import com.miritec.SettingsBaseActivity;
import com.belroria.android.friendlocator.R;

public class AccountSettingsActivity extends SettingsBaseActivity implements ServiceConnection {
    public static int requestCodeOne = 1;
    public static int requestCodeTwo = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_settings);
        getSupportActionBar().setTitle(R.string.my_account);
        Analytics.trackEvent("settings-account",
             new Object[]{
            
            });
    }
        
    @Override
    protected void onRestart() {
        super.onRestart();
        // Logs the foreground event only when both inherited checks hold: this screen was the last
        // one shown, and the running count is zero.
        if(wasLastActivity(AccountSettingsActivity.class) && getRunningCount() == 0)
            Analytics.trackEvent("apptoforeground",
     new Object[]{
            
            });
    }
}
