/*
 * Deletes the user's account off the main thread behind a progress dialog, then logs a metric and
 * queues a logout. Any ApiException is caught and passed to onComplete as the result, where its
 * message is shown as a toast. When nothing is returned, the first-use flow starts and the given
 * activity is finished.
 */
package com.miritec.android.settings.ui;

import android.app.Activity;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.services.UserService;
import com.miritec.android.shared.base.LaunchUtils;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.Metrics;

import lombok.NonNull;

/**
 * This class deletes the user from the server.
 */
public class DeleteAccountTask extends ProgressAsyncTask<String, Void, Exception> {

    /**
     * The activity supplies the context for the server call, toast and launch, and is the one
     * finished on success.
     */
    private Activity activity;

    public DeleteAccountTask(@NonNull Activity activity) {
        super(activity, activity.getString(R.string.delete_account_deleting));

        if (activity == null) {
            throw new NullPointerException("activity");
        }
        this.activity = activity;
    }

    @Override
    protected Exception doInBackground(String... params) {
        try {
            UserManager.deleteAccount(activity);
            // The metric and logout are reached only when deleteAccount returns without throwing.
            Metrics.logEvent("settings-account-delete-done");
            UserService.enqueueLogout(activity);

            return null;

        } catch (ApiException e) {
            // Only ApiException is caught and turned into a result; any other exception is not
            // caught here.
            return e;
        }
    }

    @Override
    protected void onComplete(Exception exception) {
        if (exception != null) {
            Toast.makeText(activity,
                    exception.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();
        } else {
            // The first-use flow is launched before the activity is finished, so it is the screen
            // left in front.
            LaunchUtils.startFueFromLaunch(activity);
            activity.finish();
        }
    }
}
