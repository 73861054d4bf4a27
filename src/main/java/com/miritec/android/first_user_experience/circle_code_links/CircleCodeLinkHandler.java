package com.miritec.android.first_user_experience.circle_code_links;

import android.app.Activity;
import android.content.Context;

import com.miritec.android.invite.circle_codes.CircleCodeManager;
import com.miritec.android.invite.circle_codes.CircleCodeValidateActivity;
import com.miritec.android.invite.circle_codes.CircleCodeValidateTask;
import com.miritec.android.shared.base.LauncherActivity;
import com.miritec.android.shared.utils.Metrics;

/**
 * Handler of circle code deep links.
 */
public class CircleCodeLinkHandler {

    /**
     * Handler for circle code deep links. Only acts when the app was started normally or for the
     * map tour.
     *
     * @param activity The deep link activity
     * @param mode how the app was started
     */
    public static void handleDeepLink(Activity activity, String circleId, String cCode, LauncherActivity.StartMode mode, boolean deepLinkedCObN) {
        // Other start modes are ignored, so the link is dropped here rather than handled later.
        if (mode == LauncherActivity.StartMode.NORMAL || mode == LauncherActivity.StartMode.START_MAP_TOUR) {
            // If deep linked with a circle code, start the code validate task. Otherwise, just launch the code validate activity
            if (deepLinkedCObN) {
                Metrics.logEvent("circlecodes-haveacode-action", "action", "deep-link", "mode", "sidemenu");
                // The last argument is true only for the map tour start, so the task can tell the
                // two accepted modes apart.
                CircleCodeValidateTask circleCodeValidateTask = new CircleCodeValidateTask(activity, circleId, cCode, mode == LauncherActivity.StartMode.START_MAP_TOUR);
                circleCodeValidateTask.execute();
            } else {
                CircleCodeValidateActivity.launch((Context) activity, false, circleId);
                // Without a code, only the validate screen opens and no validation runs; the
                // circle id is saved after the launch.
                CircleCodeManager.getInstance(activity).getRepository().saveCircleId(circleId);
            }
        }
    }
}
