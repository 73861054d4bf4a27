package com.miritec.android.ui.adt;

import android.content.Intent;
import android.view.View;

/**
 * The learn-more screen's main button: dials ADT in call-now mode, else opens the lead form.
 */
class CallNowClickListener implements View.OnClickListener {
    final ADTLeadGenLearnMoreActivity activity;

    CallNowClickListener(ADTLeadGenLearnMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.callNowMode) {
            activity.callAdt();
        } else {
            activity.startActivity(new Intent(activity, ADTLeadgenFormActivity.class));
        }
    }
}
