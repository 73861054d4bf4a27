/*
 * Runs the account deletion in the background and returns any ApiException as its result instead
 * of throwing it. onPostExecute on the main thread then chooses between toasting the error and
 * logging out.
 */
package com.miritec;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.services.UserService;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.ui.settings.ConfirmDeleteAccountActivity;
import com.miritec.android.ui.signin.IntroActivity;

/**
 * Deletes the signed-in account (the parameter is the chosen reason, already recorded). Success
 * logs out and opens the intro screen; a failure is toasted and the delete can be tried again.
 */
public class DeleteAccountTask extends AsyncTask<String, Void, Exception> {

    private final ConfirmDeleteAccountActivity activity;

    public DeleteAccountTask(ConfirmDeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Exception doInBackground(String... reason) {
        try {
            UserManager.deleteAccount(activity);
            return null;
        } catch (ApiException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        // Cleared first on both paths, so after a failure the delete button can start a new task.
        ConfirmDeleteAccountActivity.accessSetDeleteTask(activity, null);
        if (error != null) {
            // An error with no message falls back to the generic server-failure text.
            String message = TextUtils.isEmpty(error.getMessage()) ? activity.getString(R.string.server_fail) : error.getMessage();
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        UserService.logout(activity);
        Intent intro = new Intent(activity, IntroActivity.class);
        // CLEAR_TOP removes the screens above an existing intro screen, and this screen finishes
        // right after, so back does not return to the delete screens.
        intro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intro);
        activity.finish();
    }
}
