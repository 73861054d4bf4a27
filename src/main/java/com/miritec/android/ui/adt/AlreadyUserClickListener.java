package com.miritec.android.ui.adt;

import android.content.Intent;
import android.view.View;

/**
 * "Already an ADT Pulse user": opens the ADT sign-in screen.
 */
class AlreadyUserClickListener implements View.OnClickListener {
    final ADTLeadGenLearnMoreActivity activity;

    AlreadyUserClickListener(ADTLeadGenLearnMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ADTLoginActivity.class));
    }
}
