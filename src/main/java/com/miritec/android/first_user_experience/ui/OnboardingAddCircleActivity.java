/*
 * Hosts AddCircleFragment and picks its animations from an onboarding flag carried in the launch
 * intent. The static starters build the intent and then override the pending transition on the
 * launching activity, right after starting it. onCreate reads the same flag again to hide or title
 * the action bar, and onBackPressed reads it to pick the reverse animation. Outside onboarding
 * every transition is suppressed.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

/**
 * Host for AddCircleFragment. Onboarding slides vertically; other entries switch with no animation.
 */
public class OnboardingAddCircleActivity extends NewBaseFragmentActivity {

    private static final String EXTRA_FOR_INVITEE = "EXTRA_FOR_INVITEE";
    private static final String EXTRA_IS_ONBOARDING = "EXTRA_IS_ONBOARDING";

    /**
     * Plain entry, not onboarding and not for an invitee, so it opens without animation and no
     * result is requested.
     */
    public static void start(Activity activity) {
        activity.startActivity(createIntent(activity, false, false));
        overrideTransition(activity, false);
    }

    /**
     * Started from the fragment, so the result goes to that fragment's onActivityResult under
     * requestCode.
     */
    public static void startForResult(Fragment fragment, int requestCode, boolean isOnboarding, boolean forInvitee) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), isOnboarding, forInvitee), requestCode);
        overrideTransition(fragment.getActivity(), isOnboarding);
    }

    private static Intent createIntent(Context context, boolean isOnboarding, boolean forInvitee) {
        Intent intent = new Intent(context, OnboardingAddCircleActivity.class);
        intent.putExtra(EXTRA_IS_ONBOARDING, isOnboarding);
        intent.putExtra(EXTRA_FOR_INVITEE, forInvitee);
        // The flag suppresses the system transition, alongside the zero-resource override, so a
        // switch outside onboarding is instant.
        if (!isOnboarding) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        return intent;
    }

    private static void overrideTransition(Activity activity, boolean isOnboarding) {
        // Onboarding enters with slide_in_from_bottom; onBackPressed below plays the reverse pair.
        if (isOnboarding) {
            activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top);
        } else {
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is true, so an intent without the extra counts as onboarding; createIntent
        // always writes it.
        boolean isOnboarding = getIntent().getBooleanExtra(EXTRA_IS_ONBOARDING, true);
        if (isOnboarding) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().setTitle(getString(R.string.circles_add_title));
        }
        // Adds the fragment only on first creation, so a recreated activity does not stack a
        // second AddCircleFragment.
        if (!hasFragment()) {
            boolean forInvitee = getIntent().getBooleanExtra(EXTRA_FOR_INVITEE, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, AddCircleFragment.newInstance(isOnboarding, forInvitee))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up reports RESULT_CANCELED explicitly and leaves with no animation, even during
            // onboarding.
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse of the opening slide: in from the top, out to the bottom.
        if (getIntent().getBooleanExtra(EXTRA_IS_ONBOARDING, true)) {
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_from_bottom);
        } else {
            overridePendingTransition(0, 0);
        }
    }
}
