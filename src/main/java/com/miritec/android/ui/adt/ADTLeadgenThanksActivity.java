/*
 * Shows the thank-you screen at the end of the lead flow, with the action bar visible and an OK
 * button. On creation it logs a screen-view analytics event. It also records in the IoT
 * preferences that the lead-gen flow is completed, and broadcasts the close-lead-gen-flow action.
 */
package com.miritec.android.ui.adt;

import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.iot.IotManager;

public class ADTLeadgenThanksActivity extends NewBaseFragmentActivity {

    @Override
    public int getLayout() {
        return R.layout.adt_leadgen_thanks;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        Analytics.trackEvent("adt-leadgen-thankyou_screen-view");
        findViewById(R.id.ok_btn).setOnClickListener(new ThanksOkClickListener(this));

        // This runs on every onCreate, including recreation, so the flag is simply rewritten as
        // true. apply() saves it asynchronously.
        IotManager.getPreferences(this).edit()
            .putBoolean("PREF_ADT_LEAD_GEN_FLOW_COMPLETED", true).apply();
        sendBroadcast(ActionIntentFactory.createIntent(this, ".CustomIntent.ACTION_ADT_CLOSE_LEADGEN_FLOW"));
    }
}
