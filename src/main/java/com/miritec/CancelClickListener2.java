package com.miritec;

import android.app.Activity;
import android.view.View;

/**
 * The cancel button of the quick-note screen: closes it without sending.
 */
public class CancelClickListener2 implements View.OnClickListener {

    private final Activity activity;

    public CancelClickListener2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
