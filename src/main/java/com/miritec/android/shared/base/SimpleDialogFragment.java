package com.miritec.android.shared.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A simple dialog with a title, a body and positive/negative buttons, built on DialogFragment.
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * These five keys link getDialogBundle to onCreateDialog. If a key changes on only one side,
     * that value silently reads back as null.
     */
    public static final String EXTRA_TITLE = "com.miritec.android.shared.base.SimpleDialogFragment.EXTRA_TITLE";
    public static final String EXTRA_BODY = "com.miritec.android.shared.base.SimpleDialogFragment.EXTRA_BODY";
    public static final String EXTRA_POS_BUTTON = "com.miritec.android.shared.base.SimpleDialogFragment.EXTRA_POS_BUTTON";
    public static final String EXTRA_NEG_BUTTON = "com.miritec.android.shared.base.SimpleDialogFragment.EXTRA_NEG_BUTTON";
    public static final String EXTRA_POS_ACTION = "com.miritec.android.shared.base.SimpleDialogFragment.EXTRA_POS_ACTION";

    /**
     * Builds the arguments bundle for a dialog of this type.
     * @param posAction
     *          pending intent to be sent when the positive button is clicked, this can be null
     */
    public static Bundle getDialogBundle(String title, String body, String posButton, String negButton, PendingIntent posAction){
        // Any argument may be null. Bundle stores the null as-is, and onCreateDialog reads it back
        // as null.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_BODY, body);
        bundle.putString(EXTRA_POS_BUTTON, posButton);
        bundle.putString(EXTRA_NEG_BUTTON, negButton);
        bundle.putParcelable(EXTRA_POS_ACTION, posAction);
        return bundle;
    }

    /**
     * The dialog is rebuilt from the arguments bundle every time, so a recreated fragment shows
     * the same title, body, buttons and action.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Data retrieval
        Bundle savedBundle = getArguments();
        // Without arguments the dialog is still built, with every text and the action null.
        if(savedBundle == null) savedBundle = new Bundle();
        //Make the dialog contents to be final so they can be visible to the underlying listener.
        final PendingIntent posAction = savedBundle.getParcelable(EXTRA_POS_ACTION);
        String title = savedBundle.getString(EXTRA_TITLE);
        String body = savedBundle.getString(EXTRA_BODY);
        String posButton = savedBundle.getString(EXTRA_POS_BUTTON);
        String negButton = savedBundle.getString(EXTRA_NEG_BUTTON);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(body);
        // Add action buttons
        builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // With no action, the click has no effect beyond the dialog's own dismissal.
                if(posAction != null) {
                    try {
                        // A cancelled PendingIntent throws CanceledException. It is swallowed, so
                        // the click still just closes the dialog.
                        posAction.send();
                    } catch (PendingIntent.CanceledException e) {
                        //Do nothing.  We can't do anything about this.
                    }
                }
            }
        });
        builder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The negative button only dismisses; it never sends posAction.
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
