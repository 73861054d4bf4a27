/*
 * Default ActivityFinisher that closes the given activity by calling its finish method.
 */
package com.miritec.android.driver_behavior.crash_feedback;

import android.app.Activity;

class ActivityFinisherImpl implements CrashFeedbackController.ActivityFinisher {

    @Override
    public void finish(Activity activity) {
        activity.finish();
    }
}
