/*
 * Arms the security panel in away mode. The click first closes the dialog and logs an analytics
 * event, then starts a SecurityOperationTask, whose performOperation calls armAway with the IoT
 * manager's auth token.
 */
package com.miritec.android.ui.iot;

import android.app.AlertDialog;
import android.view.View;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.iot.IotSystem;
import java.io.IOException;
import org.json.JSONException;

/**
 * "Away" in the arm dialog: closes it and arms the panel that way.
 */
class AwayArmClickListener implements View.OnClickListener {
    final HomeControlsActivity activity;
    final AlertDialog dialog;
    final IotSystem.SecurityPanel panel;
    final HomeControlsActivity.ControlListener listener;

    AwayArmClickListener(HomeControlsActivity activity, AlertDialog dialog, IotSystem.SecurityPanel panel,
                         HomeControlsActivity.ControlListener listener) {
        this.activity = activity;
        this.dialog = dialog;
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Analytics.trackEvent("adt-home_controls-arm_away-tapped", new Object[0]);
        // The last argument is null here, while the reminder switch passes its row in that place;
        // listener is the only callback given to the task.
        new HomeControlsActivity.SecurityOperationTask(activity, panel, listener, null) {
            @Override
            public void performOperation() throws IOException, JSONException, ApiException {
                // context comes from the SecurityOperationTask. Any I/O, JSON or API error
                // propagates out of performOperation to the task that calls it.
                panel.armAway(context, activity.iotManager.getAuthToken());
            }
        }.execute();
    }
}
