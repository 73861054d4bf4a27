package com.miritec;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * A close button: starts the given next screen, if any, and closes this one.
 */
public class CloseClickListener implements View.OnClickListener {

    private final Activity activity;
    private final Intent next;

    public CloseClickListener(Activity activity, Intent next) {
        this.activity = activity;
        this.next = next;
    }

    @Override
    public void onClick(View v) {
        if (next != null) {
            activity.startActivity(next);
        }
        activity.finish();
    }
}
