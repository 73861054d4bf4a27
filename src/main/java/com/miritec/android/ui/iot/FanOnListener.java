package com.miritec.android.ui.iot;

import android.view.View;

/**
 * The fan button on: the fan runs all the time.
 */
class FanOnListener implements View.OnClickListener {
    final HomeControlsActivity activity;
    final HomeControlsActivity.ThermostatState state;

    FanOnListener(HomeControlsActivity activity, HomeControlsActivity.ThermostatState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        state.turnFanOn();
    }
}
