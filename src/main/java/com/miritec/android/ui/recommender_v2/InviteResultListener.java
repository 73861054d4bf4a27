package com.miritec.android.ui.recommender_v2;

import android.app.Activity;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.BackgroundTask;

/**
 * The invite task hands over null on success, which closes the screen with RESULT_OK, or the
 * error's message, which is shown.
 */
class InviteResultListener implements BackgroundTask.BackgroundTaskListener<String> {

    private final RecommenderV2Activity activity;

    InviteResultListener(RecommenderV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackgroundTaskResult(String errorMessage) {
        if (errorMessage == null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackgroundTaskError(Exception exception) {
        Toast.makeText(activity, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackgroundTaskCancelled() {
    }
}
