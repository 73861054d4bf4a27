/*
 * Hands the cool-to label to ThermostatState.lowerCool. How far the target drops and how valueView
 * is redrawn are decided in that shared state object, not here.
 */
package com.miritec.android.ui.iot;

import android.view.View;
import android.widget.TextView;

/**
 * Lowers the cool-to target, shown in valueView.
 */
class CoolDownListener implements View.OnClickListener {
    final HomeControlsActivity activity;
    final HomeControlsActivity.ThermostatState state;
    final TextView valueView;

    CoolDownListener(HomeControlsActivity activity, HomeControlsActivity.ThermostatState state, TextView valueView) {
        this.activity = activity;
        this.state = state;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View v) {
        state.lowerCool(valueView);
    }
}
