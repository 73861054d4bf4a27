/*
 * Runs the hosting activity's logout task when its logout button is tapped.
 */
package com.miritec.android.ui;

import android.view.View;

/**
 * The logout button of the blocked-until-invite screen.
 */
class LogoutClickListener implements View.OnClickListener {

    private final BlockedUntilInviteActivity activity;

    LogoutClickListener(BlockedUntilInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A new task is built for each tap because an AsyncTask can be executed only once.
        activity.new LogoutTask().execute();
    }
}
