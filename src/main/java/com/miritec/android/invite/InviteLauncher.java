/*
 * Routes invite-sharing requests to CircleCodeShareActivity, passing along the circle id and
 * onboarding flag. Both methods are static and keep no state.
 */
package com.miritec.android.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.invite.circle_codes.CircleCodeShareActivity;
import com.miritec.android.shared.ui.ResultHolder;

public class InviteLauncher {

    /**
     * Starts the share screen directly from the given activity with startActivity.
     */
    public static void launchShareActivity(final Activity activity,
                                           final String circleId,
                                           final boolean isAdmin,
                                           final boolean fromInvitePicker,
                                           final boolean isOnboarding) {
        CircleCodeShareActivity.start(activity, circleId, isOnboarding);
    }

    /**
     * Builds the same intent that launchShareActivity would start but returns it, leaving the
     * launch to the caller.
     */
    public static Intent createShareIntent(final Context ctx,
                                           final String circleId,
                                           final boolean isAdmin,
                                           final boolean isFirstAdmin,
                                           final boolean isFirstMember,
                                           final boolean isOnboarding,
                                           final ResultHolder holder) {
        return CircleCodeShareActivity.createIntent(ctx, circleId, isOnboarding);
    }
}
