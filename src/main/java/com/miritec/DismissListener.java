package com.miritec;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A dialog that is the whole screen closes the screen when it is dismissed.
 */
public class DismissListener implements DialogInterface.OnDismissListener {

    private final Activity activity;

    public DismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
