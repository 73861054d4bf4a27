/*
 * Hosts the settings screen in the layout returned by getLayout, and start opens it from a given
 * context.
 */
package com.miritec.android.settings.ui;

import android.content.Context;
import android.content.Intent;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class SettingsActivity extends NewBaseFragmentActivity {
    @Override
    public int getLayout() {
        return R.layout.settings_screen;
    }

    public static void start(Context context) {
        Intent i = new Intent(context, SettingsActivity.class);
        context.startActivity(i);
    }
}
