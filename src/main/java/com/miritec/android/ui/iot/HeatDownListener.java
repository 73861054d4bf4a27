/*
 * Forwards a tap on the heat-down button to the shared ThermostatState, which changes the heat
 * target; the listener keeps only its three references.
 */
package com.miritec.android.ui.iot;

import android.view.View;
import android.widget.TextView;

/**
 * Lowers the heat-to target, shown in valueView.
 */
class HeatDownListener implements View.OnClickListener {
    final HomeControlsActivity activity;
    final HomeControlsActivity.ThermostatState state;
    final TextView valueView;

    HeatDownListener(HomeControlsActivity activity, HomeControlsActivity.ThermostatState state, TextView valueView) {
        this.activity = activity;
        this.state = state;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View v) {
        // lowerHeat gets the view so that it can write the new target there itself.
        state.lowerHeat(valueView);
    }
}
