/*
 * Runs the email step of sign-in. continueWithEmail checks the address locally, then a LookupTask
 * asks UserManager about it off the main thread. Back on the main thread, the task starts either
 * PasswordActivity with the user's first name and the email, or CreateAccountActivity with the
 * email in "com.miritec.ui.EMAIL_OR_ID", each for a result with request code 0.
 */
package com.miritec;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.LookupResponse;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.ui.account.PasswordActivity;
import com.miritec.android.ui.reg.CreateAccountActivity;
import com.miritec.android.ui.signin.IntroActivity;

/**
 * The intro screen's email step: a known account goes on to its password screen, an unknown email
 * to account creation with the email filled in.
 */
public class IntroHelper {

    private final IntroActivity activity;

    public IntroHelper(IntroActivity activity) {
        this.activity = activity;
    }

    public void continueWithEmail(String email) {
        final String address = email == null ? "" : email.trim();
        // A null or empty input, or one failing the platform email pattern after trimming, only
        // shows a toast and starts no lookup; for example, text with no @ stops here.
        if (TextUtils.isEmpty(address) || !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            Toast.makeText(activity, R.string.enter_a_valid_email, Toast.LENGTH_LONG).show();
            return;
        }
        LookupTask task = new LookupTask(address);
        IntroActivity.runTask(activity, task);
        task.execute();
    }

    private class LookupTask extends AsyncTask<Void, Void, LookupResponse> {

        private final String email;
        private String error;

        LookupTask(String email) {
            this.email = email;
        }

        @Override
        protected LookupResponse doInBackground(Void... params) {
            try {
                return UserManager.lookupByEmail(activity, email);
            } catch (ApiException e) {
                // Only ApiException is caught. Its message is kept in error and read in
                // onPostExecute, which AsyncTask runs on the main thread after this returns.
                error = e.getLocalizedMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(LookupResponse response) {
            if (error != null) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                return;
            }
            Intent next;
            // No response, or a response without a user, means the email is unknown and leads to
            // account creation.
            if (response != null && response.getUser() != null) {
                next = PasswordActivity.createIntent(activity, response.getUser().getFirstName(), email);
            } else {
                next = new Intent(activity, CreateAccountActivity.class);
                next.putExtra("com.miritec.ui.EMAIL_OR_ID", email);
            }
            activity.startActivityForResult(next, 0);
        }
    }
}
