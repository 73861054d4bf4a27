/*
 * Checks Google Play Services availability: getPlayServicesStatus returns the status code, and
 * getPlayServicesDialog turns that code into a dialog for the caller to show.
 */
package com.miritec.koko.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.GoogleApiAvailability;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;

/**
 * Utilities for checking Google Play Services availability
 */
public class PlayServicesUtils
{
    /*
        * Google Play Services
        */
    public static int getPlayServicesStatus(Activity context)
    {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static Dialog getPlayServicesDialog(final Activity context, int status)
    {
        // A resolvable error gets the library's own error dialog, which cannot be cancelled, so
        // the user must act on it; any other status gets a generic message.
        if (GoogleApiAvailability.getInstance().isUserResolvableError(status))
        {
            // 2 is the request code passed back for the resolution activity.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(context, status, 2);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        else
        {
            // Dismissing this dialog in any way, including cancelling it, finishes the activity
            // that was passed in.
            AlertDialog dialog = new AlertDialog.Builder(ViewUtils.getActivity(context))
                                  .setMessage(R.string.plus_generic_error)
                                  .setCancelable(true)
                                  .setOnDismissListener(dismissedDialog -> finishActivity(context, dismissedDialog))
                                  .create();
            return dialog;
        }
    }

    private static void finishActivity(Activity context, DialogInterface dialog)
    {
        if (context != null)
        {
            context.finish();
        }
    }
}
