package com.miritec;

import android.app.Activity;
import android.view.View;

/**
 * The done button of a registration step: closes the step the way the back key does.
 */
public class DoneClickListener implements View.OnClickListener {

    private final Activity activity;

    public DoneClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
