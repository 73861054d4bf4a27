package com.miritec.android.settings.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;

import com.miritec.android.shared.utils.Metrics;

/**
 * A logout preference dialog with no icon. Each opening logs a metric, and a positive answer
 * passes the value "logout" to the preference change listener and logs a second metric.
 */
public class LogoutDialog extends BaseDialogPreference {

    public LogoutDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogIcon(null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative and other buttons fall through, so cancelling does nothing beyond closing the
        // dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The preference change listener gets "logout" as the new value.
            callChangeListener("logout");
            Metrics.logEvent("settings-logoutok");
        }
    }

    @Override
    protected void showDialog(Bundle state) {
        // The base dialog is shown first; the metric is logged on every opening, whether or not
        // the user confirms.
        super.showDialog(state);
        Metrics.logEvent("settings-logout");
    }

}
