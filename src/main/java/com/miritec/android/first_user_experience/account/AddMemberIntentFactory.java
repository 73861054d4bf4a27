package com.miritec.android.first_user_experience.account;

import android.content.Context;
import android.content.Intent;

import com.miritec.android.invite.circle_codes.CircleCodeShareActivity;

/**
 * Builds the intent of the add-member screen of a circle: the circle code share screen, outside
 * onboarding.
 */
public class AddMemberIntentFactory {

    public static Intent createIntent(Context context, String circleId) {
        return CircleCodeShareActivity.createIntent(context, circleId, false);
    }
}
