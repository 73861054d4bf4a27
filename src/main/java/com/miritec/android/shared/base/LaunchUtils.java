/*
 * Provides the two exits LauncherActivity uses: the intro flow, or a normal start that goes either
 * to a pending circle join or to the main map.
 */
package com.miritec.android.shared.base;

import android.app.Activity;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.invite.CircleJoinConfirmationActivity;
import com.miritec.android.invite.circle_codes.CircleCodeManager;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.circlecodes.models.CircleCodeInfo;

public class LaunchUtils {

    public static void startFueFromLaunch(Activity activity) {
        FueNavigator.startIntroScreen(activity);
    }

    public static void startNormalFromLaunch(Activity activity) {
        Features.update(activity, false);

        // Reads the circle-code result that LauncherActivity's Branch callback stores. When one is
        // present, the user is sent to confirm joining that circle instead of to the map.
        CircleCodeInfo circleCodeInfo = CircleCodeManager.getInstance(activity).getRepository().getBranchResult();
        if (circleCodeInfo != null) {
            CircleJoinConfirmationActivity.startFromBranch(activity, circleCodeInfo.circleId, false, false);
        } else {
            MainMapActivity.startMainMap(activity);
        }
    }
}
