/*
 * Default FeedbackSender that forwards the crash id, crash flag and feedback text to
 * DriverBehaviorService.sendCrashCanceled.
 */
package com.miritec.android.driver_behavior.crash_feedback;

import android.content.Context;

import com.miritec.android.driver_behavior.DriverBehaviorService;

class DriverBehaviorFeedbackSender implements CrashFeedbackController.FeedbackSender {

    @Override
    public void send(Context context, String crashId, String feedback, boolean isCrash) {
        DriverBehaviorService.sendCrashCanceled(context, crashId, isCrash, feedback);
    }
}
