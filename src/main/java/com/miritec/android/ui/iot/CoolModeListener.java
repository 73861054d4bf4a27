/*
 * Passes COOL to setMode on the ThermostatState shared with the other thermostat controls, the
 * same way AutoModeListener passes AUTO.
 */
package com.miritec.android.ui.iot;

import android.view.View;
import com.miritec.iot.IotSystem;

/**
 * The thermostat's cool mode button.
 */
class CoolModeListener implements View.OnClickListener {
    final HomeControlsActivity activity;
    final HomeControlsActivity.ThermostatState state;

    CoolModeListener(HomeControlsActivity activity, HomeControlsActivity.ThermostatState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        state.setMode(IotSystem.Thermostat.Mode.COOL);
    }
}
