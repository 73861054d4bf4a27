/*
 * Turns a flip of a garage door switch into a background command. Each flip logs an analytics
 * event, then starts a SecurityOperationTask that calls setOpen on the device with the auth token.
 * The task gets the section header's listener and the row, so both can show the command's
 * progress.
 */
package com.miritec.android.ui.iot;

import android.widget.CompoundButton;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.iot.IotSystem;
import java.io.IOException;
import org.json.JSONException;

/**
 * The garage door switch: sends the new state; the section header and the row show the command's progress.
 */
class GarageDoorListener implements CompoundButton.OnCheckedChangeListener {
    final HomeControlsActivity activity;
    final IotSystem.GarageDoor device;
    final HomeControlsActivity.ToggleRow row;
    final HomeControlsActivity.ControlListener primaryListener;

    GarageDoorListener(HomeControlsActivity activity, IotSystem.GarageDoor device, HomeControlsActivity.ToggleRow row,
                       HomeControlsActivity.ControlListener primaryListener) {
        this.activity = activity;
        this.device = device;
        this.row = row;
        this.primaryListener = primaryListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        Analytics.trackEvent("adt-home_controls-garage_door-toggled", new Object[0]);
        new HomeControlsActivity.SecurityOperationTask(activity, device, primaryListener, row) {
            @Override
            public void performOperation() throws IOException, JSONException, ApiException {
                // isChecked is final so the anonymous task can read it; the auth token is fetched
                // when the operation runs, not when the switch flips.
                device.setOpen(context, activity.iotManager.getAuthToken(), isChecked);
            }
        }.execute();
    }
}
