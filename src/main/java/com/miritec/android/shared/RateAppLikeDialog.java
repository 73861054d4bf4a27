/*
 * Builds the "awesome, share the love" AlertDialog and logs "rateapp-like" when the dialog is
 * created. OK logs, opens the intent from ConnectivityUtils.getPlayStoreIntent and dismisses; Not
 * now logs and dismisses.
 */
package com.miritec.android.shared;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.Metrics;

/**
 * Dialog asking a user who likes the app to share the love.
 */
public class RateAppLikeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.awesome));
        builder.setMessage(getString(R.string.why_not_share_the_love));

        builder.setPositiveButton(R.string.ok_caps,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Metrics.logEvent("rateapp-like-ok");
                // The intent is built from the application context and started from the fragment,
                // before the dismiss on the next line.
                startActivity(ConnectivityUtils.getPlayStoreIntent(getActivity().getApplicationContext()));
                getDialog().dismiss();
            }
        });

        builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Metrics.logEvent("rateapp-like-notnow");
                getDialog().dismiss();
            }
        });

        // Logged each time the dialog is built, including when the fragment recreates it.
        Metrics.logEvent("rateapp-like");

        return builder.create();
    }
}
