/*
 * Hosts the add-your-family overview screen as a single AddFamilyOverviewFragment and picks slide
 * or fade animations from how it was opened. start builds the intent and applies the entry
 * transition, onCreate passes the intent's flags to the fragment, and onBackPressed plays the
 * mirrored slide.
 */
package com.miritec.android.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

/*
 * Onboarding: "Add your family" overview screen
 */
public class OnboardingAddFamilyOverviewActivity extends NewBaseFragmentActivity {

    public static void start(Activity activity, int requestCodeOfCaller, boolean fromProgressScreen, boolean ignoreSwrveConfig) {
        // Alternate frames is always false from here; the caller's request code comes back with
        // the result.
        activity.startActivityForResult(createIntent(activity, fromProgressScreen, ignoreSwrveConfig, false), requestCodeOfCaller);
        overrideTransition(activity, fromProgressScreen, ignoreSwrveConfig);
    }

    private static Intent createIntent(Context context, boolean fromProgressScreen, boolean ignoreSwrveConfig, boolean alternateFrames) {
        Intent intent = new Intent(context, OnboardingAddFamilyOverviewActivity.class);
        intent.putExtra("EXTRA_FROM_PROGRESS_SCREEN", fromProgressScreen);
        // The second boolean of start is stored under the animate-frames key, so one flag both
        // animates the fragment's frames and selects the fade transition.
        intent.putExtra("EXTRA_ANIMATE_FRAMES_IN", ignoreSwrveConfig);
        intent.putExtra("EXTRA_ALTERNATE_FRAMES", alternateFrames);
        return intent;
    }

    private static void overrideTransition(Activity activity, boolean fromProgressScreen, boolean ignoreSwrveConfig) {
        // Progress-screen entry takes precedence over the fade: with both flags true, the slide
        // from the left is used.
        if (fromProgressScreen) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (ignoreSwrveConfig) {
            activity.overridePendingTransition(R.anim.long_fade_in, R.anim.flash_to_transparent);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // The fragment is added only when hasFragment is false, so R.id.fragment does not receive
        // a second copy.
        if (!hasFragment()) {
            // Missing extras default to animating frames in and not alternating them.
            final boolean animateFramesIn = getIntent().getBooleanExtra("EXTRA_ANIMATE_FRAMES_IN", true);
            final boolean alternateFrames = getIntent().getBooleanExtra("EXTRA_ALTERNATE_FRAMES", false);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, AddFamilyOverviewFragment.newInstance(animateFramesIn, alternateFrames)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit mirrors the entry: opened from the progress screen it slid in from the left, so
        // going back slides in from the right.
        if (getIntent().getBooleanExtra("EXTRA_FROM_PROGRESS_SCREEN", false)) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
