/*
 * Checks the address on the calling thread, then calls ForgotPasswordApi on a background task. A
 * null result means success; any other result is the text to show.
 */
package com.miritec;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.ForgotPasswordApi;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.ui.signin.ForgotPasswordActivity;

/**
 * Sends the password reset email: an invalid address is refused at once; on success the screen
 * says where the email went and closes, on failure it shows the server's message.
 */
public class ResetHelper {

    private final ForgotPasswordActivity activity;

    public ResetHelper(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    public void requestReset(final String email) {
        // A null, empty or badly formed address shows a toast and makes no request.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(activity, R.string.enter_a_valid_email, Toast.LENGTH_LONG).show();
            return;
        }
        // The anonymous task holds the email and the screen until it finishes.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    ForgotPasswordApi.requestResetByEmail(activity.getApplicationContext(), email);
                    return null;
                } catch (ApiException e) {
                    // The localized message is preferred; if it is empty, server_fail is used
                    // instead, so onPostExecute never shows a blank toast.
                    String message = e.getLocalizedMessage();
                    return TextUtils.isEmpty(message) ? activity.getString(R.string.server_fail) : message;
                }
            }

            @Override
            protected void onPostExecute(String error) {
                // Null is reserved for success, because every failure path returns some text.
                if (error == null) {
                    // The address is formatted into toast_email_sent_to before the screen closes.
                    Toast.makeText(activity, activity.getString(R.string.toast_email_sent_to, email), Toast.LENGTH_LONG).show();
                    activity.finish();
                } else {
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
