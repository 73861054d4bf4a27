package com.miritec.android.first_user_experience.login_screens.marketing_carousel;

import android.app.Activity;
import android.content.Intent;

import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;

/**
 * The intro screen of the main app variant. It runs the same intro as FueIntroActivity (profile
 * lookup, then the start form) and is opened the same way, as the only activity of a fresh task.
 */
public class FueIntroCarouselActivity extends FueIntroActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, FueIntroCarouselActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
