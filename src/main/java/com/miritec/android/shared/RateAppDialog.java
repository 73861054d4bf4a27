/*
 * Shows a rate-the-app prompt once a stored start counter reaches five, then hands the user's yes
 * or no to a follow-up dialog. maybeShow only reads two settings. onCreateDialog sets the shown
 * flag, so later maybeShow calls stay silent. reset clears both settings so the prompt can appear
 * again.
 */
package com.miritec.android.shared;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.CustomMessageDialogBuilder;
import com.miritec.android.shared.utils.Metrics;

public class RateAppDialog extends DialogFragment {

    public static void maybeShow(Context context, FragmentManager fm) {

        boolean shouldShow = false;

        // Once the flag is set, the counter is not even read. With the flag unset, a count of 4
        // shows nothing and a count of 5 or more shows the prompt.
        if (!SettingsProvider.getBoolean(context, "rate_dialog_showed", false)) {
            int count = SettingsProvider.getInt(context, "rate_dialog_map_starts_count", 0);
            int numStarts = 5;
            if (count >= numStarts) {
                shouldShow = true;
            }
        }

        if (shouldShow) {
            new RateAppDialog().show(fm, null);
        }
    }

    public static void reset(Context context) {
        SettingsProvider.setInt(context, "rate_dialog_map_starts_count", 0);
        SettingsProvider.setBoolean(context, "rate_dialog_showed", false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is written when the dialog is built, not on a button press, so dismissing it
        // without answering still counts as shown.
        SettingsProvider.setBoolean(getActivity(), "rate_dialog_showed", true);

        AlertDialog.Builder builder = new CustomMessageDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.tell_us_what_you_think));
        builder.setMessage(R.string.do_you_love_this_app);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new RateAppLikeDialog().show(getFragmentManager(), null);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new RateAppDislikeDialog().show(getFragmentManager(), null);
            }
        });

        Metrics.logEvent("rateapp");
        return builder.create();
    }

}
