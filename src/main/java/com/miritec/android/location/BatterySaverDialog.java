/*
 * Asks the user to turn off the system battery saver, through the dialog priority system under the
 * BATTERY_SAVER category. create returns null unless power save mode is on, and the dialog
 * dismisses itself on resume once the mode is off.
 */
package com.miritec.android.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.PriorityDialogFragment;

@SuppressWarnings("unused")
public class BatterySaverDialog extends PriorityDialogFragment {

    public static BatterySaverDialog create(Context context) {
        if (AndroidUtils.isPowerSaveModeEnabled(context)) {
            return new BatterySaverDialog();
        }

        return null;
    }

    @Override
    public DialogPriorityManager.Category getCategory() {
        return DialogPriorityManager.Category.BATTERY_SAVER;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The hosting activity both builds the dialog and launches the settings screen.
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // @formatter:off
        builder.setTitle(R.string.turn_off_battery_saver)
            .setMessage(R.string.battery_saver_dialog_text)
            .setNegativeButton(R.string.btn_cancel, null)
            .setPositiveButton(R.string.change, (dialog, which) -> {
                // Only the positive button has a listener; the negative one just closes the
                // dialog.
                openBatterySaverSettings(context, dialog, which);
            });
        // @formatter:on

        return builder.create();
    }

    private static void openBatterySaverSettings(Context context, DialogInterface dialog, int which) {
        // Opens the system battery saver settings; the dialog is not dismissed here, onResume does
        // that if the mode was turned off.
        Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returned from settings, maybe they changed it
        if (!AndroidUtils.isPowerSaveModeEnabled(getActivity())) {
            dismiss();
        }
    }

    @Override public String getDialogId() {
        return "battery_saver_dialog_fragment";
    }
}
