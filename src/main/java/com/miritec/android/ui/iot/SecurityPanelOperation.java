/*
 * A SecurityOperationTask whose operation disarms the panel it holds as its item. The activity is
 * kept apart from the Context because the auth token comes from the activity's iotManager.
 */
package com.miritec.android.ui.iot;

import android.content.Context;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.iot.IotSystem;
import java.io.IOException;
import org.json.JSONException;

/**
 * Disarms a panel; it runs once the PIN was accepted.
 */
class SecurityPanelOperation extends HomeControlsActivity.SecurityOperationTask {
    final HomeControlsActivity activity;

    SecurityPanelOperation(HomeControlsActivity activity, Context context, IotSystem.SecurityPanel panel,
                           HomeControlsActivity.ControlListener primaryListener,
                           HomeControlsActivity.ControlListener secondaryListener) {
        // The panel goes to the superclass as the item; performOperation casts it back to
        // SecurityPanel.
        super(context, panel, primaryListener, secondaryListener);
        this.activity = activity;
    }

    @Override
    public void performOperation() throws IOException, JSONException, ApiException {
        ((IotSystem.SecurityPanel) item).disarm(context, activity.iotManager.getAuthToken());
    }
}
