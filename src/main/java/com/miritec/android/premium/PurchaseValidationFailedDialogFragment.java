package com.miritec.android.premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.SupportUtils;

/**
 * A dialog telling the user that a subscription purchase could not be processed, with a button
 * that opens the support site. setAlreadyPurchasedError chooses the message. It must be called
 * before the dialog is created, because onCreateDialog reads the flag only once.
 */
public class PurchaseValidationFailedDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * False by default, which selects the generic processing-issue message.
     */
    private boolean alreadyPurchasedError;
    public void setAlreadyPurchasedError(boolean alreadyPurchasedError) {
        this.alreadyPurchasedError = alreadyPurchasedError;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // True selects the already-purchased message, matching the 409 case in
        // CheckoutPremium.sendInApp.
        final int message = alreadyPurchasedError ? R.string.error_already_purchased : R.string.issue_processing_subscription;
        builder.setMessage(message)
                .setPositiveButton(R.string.contact_support, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SupportUtils.openSupportSite(getActivity());
                    }
                })
                .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        return builder.create();
    }
}
