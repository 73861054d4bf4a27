/*
 * Builds the request map from the last two parameters and runs ChangePasswordRequest on a
 * background thread. The outcome goes back as a null or an ApiException, and the main thread turns
 * it into a toast. The screen closes only on success.
 */
package com.miritec;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.requests.ChangePasswordRequest;
import com.miritec.android.ui.settings.ChangePasswordActivity;
import com.miritec.android.utils.ApiException;
import com.miritec.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the password change (params: user id, current password, new password), toasts the outcome
 * and closes the screen on success.
 */
public class PasswordResetTask extends AsyncTask<String, Void, Exception> {

    private final ChangePasswordActivity activity;
    private final Context appContext;

    public PasswordResetTask(ChangePasswordActivity activity) {
        this.activity = activity;
        // The request and the toasts use the application context.
        this.appContext = activity.getApplicationContext();
    }

    @Override
    protected Exception doInBackground(String... params) {
        Map<String, String> map = new HashMap<String, String>();
        // Parameter order matters: index 2 is the new password and index 1 is the current one.
        map.put("password", params[2]);
        map.put("oldPassword", params[1]);
        try {
            new ChangePasswordRequest(appContext).execute(map);
            return null;
        } catch (ApiException e) {
            Logger.error("PasswordResetTask", "Unable to update password", e);
            // The exception is returned rather than thrown, so onPostExecute can report it on the
            // main thread.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception ex) {
        String message;
        if (ex == null) {
            message = appContext.getString(R.string.password_changed);
        } else {
            message = ex.getMessage();
            // An exception with no message falls back to the generic server_fail text.
            if (TextUtils.isEmpty(message)) {
                message = appContext.getString(R.string.server_fail);
            }
        }
        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
        // On failure the screen stays open, so the user can correct the fields and try again.
        if (ex == null) {
            activity.finish();
        }
    }
}
