package com.miritec.android.ui.iot;

import android.view.View;
import android.widget.TextView;
import com.miritec.iot.IotSystem;

/**
 * Lowers the single target shown in heat or cool mode: the cool target in COOL, else the heat target, shown in valueView.
 */
class TempDownListener implements View.OnClickListener {
    final HomeControlsActivity activity;
    final HomeControlsActivity.ThermostatState state;
    final TextView valueView;

    TempDownListener(HomeControlsActivity activity, HomeControlsActivity.ThermostatState state, TextView valueView) {
        this.activity = activity;
        this.state = state;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View v) {
        if (state.mode == IotSystem.Thermostat.Mode.COOL) {
            state.lowerCool(valueView);
        } else {
            state.lowerHeat(valueView);
        }
    }
}
