// Stand-in for Adjust's install referrer receiver (com.adjust.sdk.ReferrerReceiver): keeps the referrer of the install on the device; no attribution server is told.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {

    static final String PREFS = "adjust_referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("referrer", referrer)
                .putLong("click_time", System.currentTimeMillis())
                .apply();
    }
}
