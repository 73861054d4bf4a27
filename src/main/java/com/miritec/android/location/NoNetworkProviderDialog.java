/*
 * Asks the user to turn on network-based location and offers a button that opens the system
 * location source settings. The factory returns a dialog only while network location is off, and
 * null otherwise. After resuming, the dialog checks the setting again and closes itself once it is
 * on. Like other priority dialogs, it reports the LOCATION category and a fixed id.
 */
package com.miritec.android.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.PriorityDialogFragment;

public class NoNetworkProviderDialog extends PriorityDialogFragment {
    /**
     * Callers must check for null, because nothing is built when network location is already
     * enabled.
     */
    public static NoNetworkProviderDialog create(Context context) {
        if (!AndroidUtils.isNetworkLocationEnabled(context)) {
            return new NoNetworkProviderDialog();
        }
        return null;
    }

    @Override
    public DialogPriorityManager.Category getCategory() {
        return DialogPriorityManager.Category.LOCATION;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Context context = getActivity();
        // Holds a string resource id, not text; it is resolved through the context below.
        int message;

        // Releases before KitKat get their own message text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            message = R.string.location_no_network_provider_dialog_message_prekitkat;
        }
        else {
            message = R.string.location_no_network_provider_dialog_message;
        }

        // Cancel has a null listener, so it only closes the dialog. Change closes the dialog too,
        // as AlertDialog buttons do, and also starts the settings screen.
        builder.setTitle(context.getString(R.string.location_no_network_provider_dialog_title))
                .setMessage(context.getString(message))
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again when the user comes back from the settings screen, so this check
        // picks up a change made there.
        if (AndroidUtils.isNetworkLocationEnabled(getActivity())) {
            // User turned on network location while dialog was showing
            dismiss();
        }
    }

    @Override
    public String getDialogId() {
        return "location_no_network_provider_dialog_fragment";
    }
}
