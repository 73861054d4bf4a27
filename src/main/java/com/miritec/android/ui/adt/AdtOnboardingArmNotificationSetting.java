/*
 * Asks whether to receive away-arm and home-disarm notifications, then hands over to
 * HomeControlsActivity. Either button writes both flags with the chosen value plus a shown marker,
 * and that marker makes later launches skip straight to home controls. The EXTRA_PLACE_ID received
 * here is passed on unchanged, and the screen finishes after each hand-off.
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
import com.miritec.android.ui.iot.HomeControlsActivity;
import com.miritec.iot.IotManager;

public class AdtOnboardingArmNotificationSetting extends NewBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content view is set, so the no-title and
        // fullscreen setup comes ahead of super.onCreate.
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
                saveArmPrefs(true);
            }
        });
        findViewById(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveArmPrefs(false);
            }
        });

        SharedPreferences prefs = IotManager.getPreferences(this);
        // Only the key's presence is tested, so an earlier answer of either yes or no skips the
        // question; the listeners above then go unused because the screen finishes.
        if (prefs.contains("PREF_ADT_ONBOARDING_ARM_NOTIFICATIONS_SHOWN")) {
            openHomeControls();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.adt_onboarding_arm_notification_settings;
    }

    final void saveArmPrefs(boolean persist) {
        SharedPreferences prefs = IotManager.getPreferences(this);
        // Both notification flags take the same value. apply updates the in-memory preferences at
        // once and writes to disk in the background, so the hand-off does not wait on storage.
        prefs.edit()
                .putBoolean("PREF_AWAY_ARM_NOTIFICATION", persist)
                .putBoolean("PREF_HOME_DISARM_NOTIFICATION", persist)
                .putBoolean("PREF_ADT_ONBOARDING_ARM_NOTIFICATIONS_SHOWN", true)
                .apply();
        openHomeControls();
    }

    private void openHomeControls() {
        // A missing extra yields null, which is forwarded as it is.
        String placeId = getIntent().getStringExtra("EXTRA_PLACE_ID");
        startActivity(new Intent(this, HomeControlsActivity.class)
                .putExtra("EXTRA_PLACE_ID", placeId));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
