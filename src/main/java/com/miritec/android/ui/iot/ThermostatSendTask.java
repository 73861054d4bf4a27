package com.miritec.android.ui.iot;

import android.content.Context;
import com.miritec.android.shared.utils.ApiException;
import java.io.IOException;
import org.json.JSONException;

/**
 * Sends the thermostat settings gathered during the debounce in one command, then shows the
 * thermostat's state: the new one, or the old one after a failure.
 */
class ThermostatSendTask extends HomeControlsActivity.SecurityOperationTask {
    final HomeControlsActivity.ThermostatPostRunnable runnable;
    final HomeControlsActivity.ThermostatState state;

    ThermostatSendTask(HomeControlsActivity.ThermostatPostRunnable runnable, Context context,
                       HomeControlsActivity.ThermostatState state,
                       HomeControlsActivity.ControlListener primaryListener,
                       HomeControlsActivity.ControlListener secondaryListener) {
        super(context, state, primaryListener, secondaryListener);
        this.runnable = runnable;
        this.state = state;
    }

    @Override
    public void performOperation() throws IOException, JSONException, ApiException {
        // runnable.tag holds the auth token handed to the runnable.
        state.thermostat.update(context, runnable.tag, state.mode, state.heatTarget, state.coolTarget, state.fanOn);
    }

    @Override
    protected void onOperationDone(String error) {
        super.onOperationDone(error);
        state.sending = false;
        state.refresh(true);
    }
}
