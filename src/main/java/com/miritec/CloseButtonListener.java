package com.miritec;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The close button of a dialog that is the whole screen: closes the dialog and the screen.
 */
public class CloseButtonListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public CloseButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
