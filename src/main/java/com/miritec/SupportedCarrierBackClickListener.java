package com.miritec;

import android.app.Activity;
import android.view.View;

/**
 * The back button of the supported-carrier screen: closes it and shows the screen beneath.
 */
public class SupportedCarrierBackClickListener implements View.OnClickListener {

    private final Activity activity;

    public SupportedCarrierBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
