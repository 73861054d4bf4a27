package com.miritec;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The screen that shows only a dialog closes once the dialog is dismissed.
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {

    private final Activity activity;

    public DialogDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
