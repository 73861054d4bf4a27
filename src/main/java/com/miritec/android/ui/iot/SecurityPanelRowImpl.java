package com.miritec.android.ui.iot;

import android.view.ViewGroup;
import com.miritec.iot.IotSystem;

/**
 * The row of one security panel. While a command runs the panel shows its updating state; after it
 * the panel's own state again.
 */
class SecurityPanelRowImpl extends HomeControlsActivity.SecurityPanelRow {
    final HomeControlsActivity activity;
    final ViewGroup panelView;

    SecurityPanelRowImpl(HomeControlsActivity activity, ViewGroup rowView, IotSystem.SecurityPanel item,
                         ViewGroup panelView) {
        super(rowView, item);
        this.activity = activity;
        this.panelView = panelView;
    }

    @Override
    public void setBusy(boolean isBusy) {
        IotSystem.SecurityPanel panel = (IotSystem.SecurityPanel) item;
        if (isBusy) {
            activity.updatePanelState(panelView, toggle.isChecked(), null, true);
        } else {
            activity.updatePanelState(panelView, panel.isArmed(), panel.getStatusText(activity), false);
        }
    }
}
