/*
 * Shows a blocking dialog, runs UserService.logout on a background thread, then swaps the settings
 * screen for the intro screen on the main thread.
 */
package com.miritec;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.belroria.android.friendlocator.R;
import com.miritec.android.services.UserService;
import com.miritec.android.ui.settings.SettingsActivity;
import com.miritec.android.ui.signin.IntroActivity;

/**
 * The settings screen's logout: a progress dialog while the user service logs out, then the intro
 * screen opens and the settings screen closes.
 */
public class SettingsHelper {

    private final SettingsActivity activity;

    public SettingsHelper(SettingsActivity activity) {
        this.activity = activity;
    }

    public void logout() {
        // The dialog is indeterminate and not cancelable, so the user cannot leave while logout
        // runs.
        final ProgressDialog progress = ProgressDialog.show(activity, null, activity.getString(R.string.wait_txt), true, false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Logout runs on a background thread, not on the main thread.
                UserService.logout(activity);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The dismiss is skipped if the dialog is no longer showing.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                Intent intro = new Intent(activity, IntroActivity.class);
                // CLEAR_TOP finishes any activities above an intro screen that is already in the
                // task, instead of stacking a new one above them.
                intro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intro);
                activity.finish();
            }
        }.execute();
    }
}
