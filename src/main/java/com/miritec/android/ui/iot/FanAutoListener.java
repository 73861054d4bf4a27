package com.miritec.android.ui.iot;

import android.view.View;

/**
 * The fan button auto: the fan runs only with heating or cooling.
 */
class FanAutoListener implements View.OnClickListener {
    final HomeControlsActivity activity;
    final HomeControlsActivity.ThermostatState state;

    FanAutoListener(HomeControlsActivity activity, HomeControlsActivity.ThermostatState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        state.turnFanOff();
    }
}
