package com.miritec.android.ui.adt;

import android.app.Activity;
import android.view.View;

/**
 * OK on the lead-gen thanks screen closes it.
 */
class ThanksOkClickListener implements View.OnClickListener {
    final Activity activity;

    ThanksOkClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
