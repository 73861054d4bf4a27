/*
 * Checks the typed password off the main thread. An AsyncTask looks up the signed-in user's login
 * email and verifies it against the password. Back on the main thread, the outcome picks one of
 * three paths.
 */
package com.miritec;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.ui.settings.ConfirmDeleteAccountActivity;
import com.miritec.android.ui.settings.DeleteAccountActivity;

/**
 * OK in the password prompt checks the password of the signed-in user: a right one opens the
 * reason-and-confirm screen, a wrong one reopens the prompt with the wrong-password notice, and a
 * server failure is toasted.
 */
public class DeleteAccountPasswordListener implements DialogInterface.OnClickListener {

    private final DeleteAccountActivity activity;
    private final View passwordPrompt;

    public DeleteAccountPasswordListener(DeleteAccountActivity activity, View passwordPrompt) {
        this.activity = activity;
        this.passwordPrompt = passwordPrompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Read on the main thread when OK is tapped, so the background work uses this value even
        // if the field changes later.
        final String password = ((EditText) passwordPrompt.findViewById(R.id.password)).getText().toString();
        new AsyncTask<Void, Void, Boolean>() {
            // Set only when the API call fails; onPostExecute acts on it before the verification
            // result.
            private String error;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    String email = UserManager.getInstance(activity).getCurrentUser().loginEmail;
                    return UserManager.verifyCredentials(activity, email, password);
                } catch (ApiException e) {
                    // An exception with no message falls back to the generic server-failure
                    // string, so error is never left empty here.
                    error = TextUtils.isEmpty(e.getMessage()) ? activity.getString(R.string.server_fail) : e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean verified) {
                // Checked first because a failed call also returns false, which would otherwise
                // reopen the prompt as if the password were wrong.
                if (error != null) {
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                } else if (verified) {
                    activity.startActivity(new Intent(activity, ConfirmDeleteAccountActivity.class));
                } else {
                    DeleteAccountActivity.accessShowPasswordPrompt(activity, true);
                }
            }
        }.execute();
    }
}
