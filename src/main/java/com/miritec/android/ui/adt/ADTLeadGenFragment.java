package com.miritec.android.ui.adt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;

/**
 * Shown over the demo controls once the user has asked ADT to get in touch: the request is in and
 * ADT will call.
 */
public class ADTLeadGenFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.adt_leadgen_request_received)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
