package com.miritec;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The close button of a dialog that stands for its screen: dismisses the dialog, whose dismiss
 * listener then closes the screen.
 */
public class CloseDialogListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public CloseDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
