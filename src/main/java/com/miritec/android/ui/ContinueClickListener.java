package com.miritec.android.ui;

import android.view.View;

/**
 * The continue button of the blocked-until-invite screen: counts the phone's contacts, and the
 * count decides which invite screen opens (see {@link ContactCountListener}).
 */
class ContinueClickListener implements View.OnClickListener {

    private final BlockedUntilInviteActivity activity;

    ContinueClickListener(BlockedUntilInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A tap while a count is still running is ignored.
        if (activity.contactCountTask == null || !activity.contactCountTask.isRunning()) {
            activity.contactCountTask = new BlockedUntilInviteActivity.ContactCountTask(activity, activity.contactCountCallback);
            activity.contactCountTask.execute();
        }
    }
}
