/*
 * Shows a non-cancelable alert saying that location permission is off. Its single OK button closes
 * the alert, records the request through MetricsApi, and asks the system for ACCESS_FINE_LOCATION.
 * The dialog reports the LOCATION category and a fixed id to the priority dialog code it extends.
 * The answer to the permission prompt goes to the host activity's permission callback, not to this
 * fragment.
 */
package com.miritec.android.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.PriorityDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog shown when the location permission is off; its button requests
 * ACCESS_FINE_LOCATION again.
 *
 */
public class LocationPermissionDialog extends PriorityDialogFragment {

    public static LocationPermissionDialog newInstance(Activity activity) {
        LocationPermissionDialog dialog = new LocationPermissionDialog();

        return dialog;
    }

    @Override
    public DialogPriorityManager.Category getCategory() {
        return DialogPriorityManager.Category.LOCATION;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the current theme and only drops the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.location_permission_off_dialog_title)
                .setMessage(R.string.location_permission_off_dialog_message)
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes this alert first, so the system permission prompt is not stacked
                        // on top of it.
                        dialog.dismiss();

                        List<String> permissions = new ArrayList<>();
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

                        // The same one-item list is passed to the metrics call and to the request,
                        // so what is tracked matches what is asked.
                        MetricsApi.trackPermissionsRequested(
                                getContext(),
                                permissions
                        );

                        // Request code 200 lets the activity's result callback tell this request
                        // apart from others.
                        ActivityCompat.requestPermissions(getActivity(),
                                permissions.toArray(new String[0]),
                                200);

                    }
                });
        // Set while the dialog is being built, so the back key and outside taps cannot close it;
        // OK is the only way out.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public String getDialogId() {
        // Constant id reported for this dialog whatever instance is shown.
        return "LocationPermissionExplanationDialogFragment";
    }

}
