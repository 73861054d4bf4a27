/*
 * Turns a flip of a lock switch into a background command. Each flip logs an analytics event, then
 * starts a SecurityOperationTask that calls setLocked on the lock with the auth token. The task
 * gets the section header's listener and the row, so both can show progress.
 */
package com.miritec.android.ui.iot;

import android.widget.CompoundButton;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.iot.IotSystem;
import java.io.IOException;
import org.json.JSONException;

/**
 * The lock switch: sends the new state; the section header and the row show the command's progress.
 */
class LockToggleListener implements CompoundButton.OnCheckedChangeListener {
    final HomeControlsActivity activity;
    final IotSystem.Lock device;
    final HomeControlsActivity.ToggleRow row;
    final HomeControlsActivity.ControlListener primaryListener;

    LockToggleListener(HomeControlsActivity activity, IotSystem.Lock device, HomeControlsActivity.ToggleRow row,
                       HomeControlsActivity.ControlListener primaryListener) {
        this.activity = activity;
        this.device = device;
        this.row = row;
        this.primaryListener = primaryListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        Analytics.trackEvent("adt-home_controls-lock-toggled", new Object[0]);
        new HomeControlsActivity.SecurityOperationTask(activity, device, primaryListener, row) {
            @Override
            public void performOperation() throws IOException, JSONException, ApiException {
                // isChecked is final so the anonymous task can read it; the auth token is fetched
                // when the operation runs, not when the switch flips.
                device.setLocked(context, activity.iotManager.getAuthToken(), isChecked);
            }
        }.execute();
    }
}
