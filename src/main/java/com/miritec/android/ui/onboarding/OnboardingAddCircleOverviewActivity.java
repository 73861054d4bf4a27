/*
 * Starts and hosts the add-circle overview fragment, again in an onboarding or a plain mode.
 * startOverview picks between this screen and the add-circle screen based on how many circles
 * exist. startOverviewForResult always opens the overview and picks horizontal slide directions
 * from whether the caller is the progress screen. onBackPressed plays the mirror image of the
 * slide used to enter, so the same extras must be present in the intent when the activity exits.
 */
package com.miritec.android.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

public class OnboardingAddCircleOverviewActivity extends NewBaseFragmentActivity {

	private static final String EXTRA_FOR_INVITEE = "EXTRA_FOR_INVITEE";
	private static final String EXTRA_FROM_PROGRESS_SCREEN = "EXTRA_FROM_PROGRESS_SCREEN";
	private static final String EXTRA_IS_ONBOARDING = "EXTRA_IS_ONBOARDING";

	public static void startOverview(Activity activity) {
		// With zero or one circle the user sees the overview first. With two or more the overview
		// is skipped and the add-circle screen opens directly, in non-onboarding mode.
		if (CircleStore.getInstance(activity).getCircles().size() < 2) {
			Intent intent = createIntent(activity, false, false, false);
			activity.startActivity(intent);
		} else {
			OnboardingAddCircleActivity.startAddCircle(activity, false);
		}
	}

	public static void startOverviewForResult(Activity activity, int requestCode, boolean isOnboarding, boolean fromProgressScreen, boolean forInvitee) {
		Intent intent = createIntent(activity, isOnboarding, fromProgressScreen, forInvitee);
		activity.startActivityForResult(intent, requestCode);
		// This runs after startActivityForResult, when the pending transition can still be
		// overridden.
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
		// In onboarding, arriving from the progress screen slides in from the left and any other
		// caller slides in from the right. Outside onboarding there is no animation.
		if (isOnboarding) {
			if (fromProgressScreen) {
				activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			} else {
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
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
		// Defaults to onboarding mode when the extra is absent, matching the check in
		// onBackPressed.
		boolean isOnboarding = getIntent().getBooleanExtra(EXTRA_IS_ONBOARDING, true);
		if (isOnboarding) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().setTitle(getString(R.string.circles_add_title));
		}

		// The forInvitee extra is read only when a new fragment is created.
		if (!hasFragment()) {
			boolean forinvitee = getIntent().getBooleanExtra(EXTRA_FOR_INVITEE, false);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, AddCircleOverviewFragments.newInstance(isOnboarding, forinvitee)).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// No result is set here, so a caller of startOverviewForResult receives Android's
			// default RESULT_CANCELED.
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		boolean isOnboarding = getIntent().getBooleanExtra(EXTRA_IS_ONBOARDING, true);
		if (isOnboarding) {
			// The exit slide reverses the entry. A progress-screen caller entered from the left,
			// so it leaves toward the right, and vice versa.
			boolean fromProgressScreen = getIntent().getBooleanExtra(EXTRA_FROM_PROGRESS_SCREEN, false);
			if (fromProgressScreen) {
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		} else {
			overridePendingTransition(0, 0);
		}
	}
}
