/*
 * Handles the security panel's switch. Switching on opens the arm dialog with the panel, row and
 * listener. Switching off starts a PIN request that carries a SecurityPanelOperation, which
 * disarms the panel once the PIN is accepted. The disarm path passes no secondary listener.
 */
package com.miritec.android.ui.iot;

import android.widget.CompoundButton;
import com.miritec.android.utils.Logger;
import com.miritec.iot.IotSystem;
import org.json.JSONException;

/**
 * The panel's switch: on asks how to arm; off asks for the PIN, then disarms.
 */
class SecurityPanelListener implements CompoundButton.OnCheckedChangeListener {
    final HomeControlsActivity activity;
    final IotSystem.SecurityPanel panel;
    final HomeControlsActivity.SecurityPanelRow row;
    final HomeControlsActivity.ControlListener listener;

    SecurityPanelListener(HomeControlsActivity activity, IotSystem.SecurityPanel panel,
                          HomeControlsActivity.SecurityPanelRow row, HomeControlsActivity.ControlListener listener) {
        this.activity = activity;
        this.panel = panel;
        this.row = row;
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            try {
                activity.showArmDialog(panel, row, listener);
            } catch (JSONException e) {
                Logger.error("HomeControlsActivity", e.getMessage(), e);
                // If the dialog cannot be built because of a JSON error, the switch is set back to
                // the panel's real armed state.
                row.setChecked(panel.isArmed());
            }
        } else {
            activity.startPinRequest(new SecurityPanelOperation(activity, activity, panel, listener, null));
        }
    }
}
