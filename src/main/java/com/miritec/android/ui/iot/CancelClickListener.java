/*
 * Calls cancel() rather than dismiss(), because on an Android dialog only cancel() reaches the
 * OnCancelListener. Dismissing would leave the panel switch showing a state the panel never took.
 */
package com.miritec.android.ui.iot;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel in the arm dialog: cancels it, so CancelListener restores the switch.
 */
class CancelClickListener implements View.OnClickListener {
    final HomeControlsActivity activity;
    final AlertDialog dialog;
    final HomeControlsActivity.SecurityPanelRow panelRow;

    CancelClickListener(HomeControlsActivity activity, AlertDialog dialog,
                        HomeControlsActivity.SecurityPanelRow panelRow) {
        this.activity = activity;
        this.dialog = dialog;
        this.panelRow = panelRow;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
