package com.miritec.android.ui;

import com.miritec.android.first_user_experience.ShareRecommenderActivity;
import com.miritec.android.ui.recommender_v2.RecommenderV2Activity;

/**
 * With contacts that have a phone number, the user picks whom to invite from them; with none (or
 * no count), the share screen opens instead. Either screen reports back through
 * onActivityResult, where RESULT_OK moves on to the map.
 */
class ContactCountListener implements BackgroundTask.BackgroundTaskListener<Integer> {

    static final int REQUEST_INVITE = 1;

    private final BlockedUntilInviteActivity activity;

    ContactCountListener(BlockedUntilInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackgroundTaskResult(Integer count) {
        if (count != null && count > 0) {
            activity.startActivityForResult(RecommenderV2Activity.createIntent(activity, null, true, false), REQUEST_INVITE);
        } else {
            ShareRecommenderActivity.startForResult(activity, REQUEST_INVITE);
        }
    }

    @Override
    public void onBackgroundTaskError(Exception exception) {
        ShareRecommenderActivity.startForResult(activity, REQUEST_INVITE);
    }

    @Override
    public void onBackgroundTaskCancelled() {
    }
}
