/*
 * Forwards a tap on the cool-up button to the shared ThermostatState, which changes the cool
 * target; the listener keeps only its three references.
 */
package com.miritec.android.ui.iot;

import android.view.View;
import android.widget.TextView;

/**
 * Raises the cool-to target, shown in valueView.
 */
class CoolUpListener implements View.OnClickListener {
    final HomeControlsActivity activity;
    final HomeControlsActivity.ThermostatState state;
    final TextView valueView;

    CoolUpListener(HomeControlsActivity activity, HomeControlsActivity.ThermostatState state, TextView valueView) {
        this.activity = activity;
        this.state = state;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View v) {
        // raiseCool gets the view so that it can write the new target there itself.
        state.raiseCool(valueView);
    }
}
