/*
 * Hosts AddCircleOverviewFragment, the step before adding a circle. The starters build an intent
 * carrying three flags (onboarding, from the progress screen, for an invitee) and then override
 * the launching activity's transition. onCreate and the back paths read those same extras again to
 * set the action bar, the fragment arguments and the exit animation. Outside onboarding the switch
 * is instant. During onboarding, the slide direction flips when the screen is reached from the
 * progress screen.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

/**
 * Host for AddCircleOverviewFragment. Onboarding slides horizontally, the direction depending on
 * whether it came from the progress screen.
 */
public class OnboardingAddCircleOverviewActivity extends NewBaseFragmentActivity {

    private static final String EXTRA_FOR_INVITEE = "EXTRA_FOR_INVITEE";
    private static final String EXTRA_FROM_PROGRESS_SCREEN = "EXTRA_FROM_PROGRESS_SCREEN";
    private static final String EXTRA_IS_ONBOARDING = "EXTRA_IS_ONBOARDING";

    /**
     * With two or more circles the overview is skipped and the add-circle screen opens directly.
     */
    public static void start(Activity activity) {
        if (CirclesManager.getInstance(activity).getCircles().size() < 2) {
            // The plain entry passes false for all three flags, so the overview opens without
            // animation and with the action bar titled.
            activity.startActivity(createIntent(activity, false, false, false));
            overrideTransition(activity, false, false);
        } else {
            OnboardingAddCircleActivity.start(activity);
        }
    }

    public static void startForResult(Activity activity, int requestCode, boolean isOnboarding,
                                      boolean fromProgressScreen, boolean forInvitee) {
        // Started from an activity, so the result reaches that activity's onActivityResult under
        // requestCode.
        activity.startActivityForResult(createIntent(activity, isOnboarding, fromProgressScreen, forInvitee), requestCode);
        overrideTransition(activity, isOnboarding, fromProgressScreen);
    }

    private static Intent createIntent(Context context, boolean isOnboarding, boolean fromProgressScreen, boolean forInvitee) {
        Intent intent = new Intent(context, OnboardingAddCircleOverviewActivity.class);
        intent.putExtra(EXTRA_IS_ONBOARDING, isOnboarding);
        intent.putExtra(EXTRA_FROM_PROGRESS_SCREEN, fromProgressScreen);
        intent.putExtra(EXTRA_FOR_INVITEE, forInvitee);
        if (!isOnboarding) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        return intent;
    }

    private static void overrideTransition(Activity activity, boolean isOnboarding, boolean fromProgressScreen) {
        // Three cases. Outside onboarding there is no animation. From the progress screen it
        // enters with slide_in_left. Otherwise it enters with slide_in_right.
        if (!isOnboarding) {
            activity.overridePendingTransition(0, 0);
        } else if (fromProgressScreen) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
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
        // A missing extra counts as onboarding; createIntent always writes it.
        boolean isOnboarding = getIntent().getBooleanExtra(EXTRA_IS_ONBOARDING, true);
        if (isOnboarding) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().setTitle(getString(R.string.circles_add_title));
        }
        // Adds the fragment only on first creation, so recreation keeps the fragment already in
        // place.
        if (!hasFragment()) {
            boolean forInvitee = getIntent().getBooleanExtra(EXTRA_FOR_INVITEE, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, AddCircleOverviewFragment.newInstance(isOnboarding, forInvitee))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike OnboardingAddCircleActivity, Up sets no result, so the caller gets the
            // default result, which Android reports as RESULT_CANCELED.
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors overrideTransition in the opposite direction. For example, a screen opened from
        // the progress screen with slide_in_left leaves with slide_in_right and slide_out_left.
        if (!getIntent().getBooleanExtra(EXTRA_IS_ONBOARDING, true)) {
            overridePendingTransition(0, 0);
        } else if (getIntent().getBooleanExtra(EXTRA_FROM_PROGRESS_SCREEN, false)) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
