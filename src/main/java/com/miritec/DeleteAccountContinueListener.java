package com.miritec;

import android.view.View;

import com.miritec.android.ui.settings.DeleteAccountActivity;

/**
 * Continue asks for the password before the account can be deleted.
 */
public class DeleteAccountContinueListener implements View.OnClickListener {

    private final DeleteAccountActivity activity;

    public DeleteAccountContinueListener(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DeleteAccountActivity.accessPromptPassword(activity);
    }
}
