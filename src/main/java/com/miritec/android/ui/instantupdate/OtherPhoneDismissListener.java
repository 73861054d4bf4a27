package com.miritec.android.ui.instantupdate;

import android.content.DialogInterface;

/**
 * The screen exists only for the phone options dialog, so it ends whenever the dialog goes away.
 */
class OtherPhoneDismissListener implements DialogInterface.OnDismissListener {
    final OtherPhoneInstantActivity activity;

    OtherPhoneDismissListener(OtherPhoneInstantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
