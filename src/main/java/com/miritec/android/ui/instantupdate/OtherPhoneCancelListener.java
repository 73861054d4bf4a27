package com.miritec.android.ui.instantupdate;

import android.content.DialogInterface;

/**
 * Cancel on the phone options dialog closes the dialog; its dismiss listener then ends the screen.
 */
class OtherPhoneCancelListener implements DialogInterface.OnClickListener {
    final OtherPhoneInstantActivity activity;

    OtherPhoneCancelListener(OtherPhoneInstantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
