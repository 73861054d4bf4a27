/*
 * Builds the "sorry to hear that" AlertDialog and logs "rateapp-dontlike" whenever the dialog is
 * created. Yes opens a Helpshift conversation tagged "feedback" through custom metadata; No logs
 * its own event and dismisses the dialog.
 */
package com.miritec.android.shared;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.Metrics;

import java.util.HashMap;

/**
 * Dialog asking a user who dislikes the app to tell what is wrong.
 */
public class RateAppDislikeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The title is resolved with getString, while the message passes the resource id to the
        // builder; both show the string.
        builder.setTitle(getString(R.string.sorry_to_hear_that)); 
        builder.setMessage(R.string.tell_us_whats_wrong);

        // Yes is not followed by an explicit dismiss here.
        builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Metrics.logEvent("rateapp-dontlike-ok");
                String clientCustomerIdTag = "feedback";
                // Nesting is hs-custom-metadata holding a map whose hs-tags entry is the
                // one-element array {"feedback"}.
                String[] tagsArray = { clientCustomerIdTag };
                HashMap tags = new HashMap();
                tags.put("hs-tags", tagsArray);
                HashMap<String, Object> helpshiftParams = new HashMap<>();
                helpshiftParams.put("hs-custom-metadata", tags);
                com.helpshift.support.Support.showConversation(getActivity(), helpshiftParams);
            }
        });

        builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Metrics.logEvent("rateapp-dontlike-no");
                // getDialog returns this fragment's dialog, so dismissing it closes the fragment's
                // dialog.
                getDialog().dismiss();
            }
        });

        // Logged each time onCreateDialog runs, which includes the dialog being recreated with its
        // fragment, for example after rotation.
        Metrics.logEvent("rateapp-dontlike");

        return builder.create();
    }
}
