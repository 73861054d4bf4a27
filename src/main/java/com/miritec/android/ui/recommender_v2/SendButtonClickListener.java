package com.miritec.android.ui.recommender_v2;

import android.view.View;

/**
 * Sends invites to the selected contacts, behind a progress dialog; the outcome goes to the
 * activity's invite listener.
 */
class SendButtonClickListener implements View.OnClickListener {

    private final RecommenderV2Activity activity;

    SendButtonClickListener(RecommenderV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.adapter == null) {
            return;
        }
        String[] lookupKeys = activity.adapter.getSelectedLookupKeys();
        if (lookupKeys.length == 0) {
            return;
        }
        new RecommenderV2Activity.SendInviteTask(activity, true, activity.inviteListener, activity.circleId, lookupKeys)
                .execute(new Void[0]);
    }
}
