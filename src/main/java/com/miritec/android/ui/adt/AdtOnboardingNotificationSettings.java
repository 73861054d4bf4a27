/*
 * Asks whether to enable a persistent notification, then opens the arm-notification step. Either
 * button stores the choice under PREF_ADT_PERSISTENT_NOTIFICATION together with a shown marker;
 * once the marker exists, onCreate forwards at once without asking. The place id from the setup
 * screen travels on to AdtOnboardingArmNotificationSetting, which in turn passes it to home
 * controls.
 */
package com.miritec.android.ui.adt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.iot.IotManager;

public class AdtOnboardingNotificationSettings extends NewBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before content is set, so it and the fullscreen
        // flags precede super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePrefs(true);
            }
        });
        findViewById(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePrefs(false);
            }
        });

        SharedPreferences prefs = IotManager.getPreferences(this);
        // The check is for presence, not value, so answering "no thanks" earlier also skips this
        // screen on later launches.
        if (prefs.contains("PREF_ADT_ONBOARDING_NOTIFICATIONS_SHOWN")) {
            openArmSettings();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.adt_onboarding_notification_settings;
    }

    final void savePrefs(boolean persist) {
        SharedPreferences prefs = IotManager.getPreferences(this);
        // The shown marker is always written as true, whatever the user picked, and apply keeps
        // the write off the main thread's path.
        prefs.edit()
                .putBoolean("PREF_ADT_PERSISTENT_NOTIFICATION", persist)
                .putBoolean("PREF_ADT_ONBOARDING_NOTIFICATIONS_SHOWN", true)
                .apply();
        openArmSettings();
    }

    private void openArmSettings() {
        // The extra is copied forward as is, so a missing id reaches the next screens as null.
        String placeId = getIntent().getStringExtra("EXTRA_PLACE_ID");
        startActivity(new Intent(this, AdtOnboardingArmNotificationSetting.class)
                .putExtra("EXTRA_PLACE_ID", placeId));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
