/*
 * Forwards a tap on the heat mode button to the shared ThermostatState.
 */
package com.miritec.android.ui.iot;

import android.view.View;
import com.miritec.iot.IotSystem;

/**
 * The thermostat's heat mode button.
 */
class HeatModeListener implements View.OnClickListener {
    final HomeControlsActivity activity;
    final HomeControlsActivity.ThermostatState state;

    HeatModeListener(HomeControlsActivity activity, HomeControlsActivity.ThermostatState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        // The mode is fixed per listener class, with OFF in OffModeListener, so several mode
        // buttons can share one state object.
        state.setMode(IotSystem.Thermostat.Mode.HEAT);
    }
}
