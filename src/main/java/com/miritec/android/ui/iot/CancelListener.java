package com.miritec.android.ui.iot;

import android.content.DialogInterface;
import com.miritec.iot.IotSystem;

/**
 * The arm dialog was cancelled: the panel's switch goes back to the panel's state.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    final HomeControlsActivity activity;
    final HomeControlsActivity.SecurityPanelRow panelRow;

    CancelListener(HomeControlsActivity activity, HomeControlsActivity.SecurityPanelRow panelRow) {
        this.activity = activity;
        this.panelRow = panelRow;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        panelRow.setChecked(((IotSystem.SecurityPanel) panelRow.item).isArmed());
    }
}
