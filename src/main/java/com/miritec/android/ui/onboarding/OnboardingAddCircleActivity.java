/*
 * Hosts the add-circle fragment in two modes chosen by an intent extra. In onboarding mode the
 * action bar is hidden and the screen slides vertically in and out. Otherwise it shows a titled
 * action bar with no animation. The static starters build the intent through createIntent and then
 * apply the matching transition, and the activity reads the same extras back in onCreate and when
 * backing out.
 */
package com.miritec.android.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

public class OnboardingAddCircleActivity extends NewBaseFragmentActivity {

	private static final String EXTRA_FOR_INVITEE = "EXTRA_FOR_INVITEE";
	private static final String EXTRA_IS_ONBOARDING = "EXTRA_IS_ONBOARDING";

	/**
	 * The intent is always built in non-onboarding, non-invitee mode and handed to MainMapActivity
	 * rather than started directly.
	 */
	public static void openMainMap(Activity activity) {
		Intent intent = createIntent(activity, false, false);
		MainMapActivity.startWithIntent(activity, intent);
	}

	public static void startAddCircle(Activity activity, boolean isOnboarding) {
		Intent intent = createIntent(activity, isOnboarding, false);
		activity.startActivity(intent);
		// overridePendingTransition must follow startActivity to take effect, so the starter calls
		// it right after.
		overrideTransition(activity, isOnboarding);
	}

	public static void startAddCircleForResult(Fragment fragment, int requestCode, boolean isOnboarding, boolean forInvitee) {
		Intent intent = createIntent(fragment.getActivity(), isOnboarding, forInvitee);
		fragment.startActivityForResult(intent, requestCode);
		overrideTransition(fragment.getActivity(), isOnboarding);
	}

	/**
	 * Outside onboarding, FLAG_ACTIVITY_NO_ANIMATION and the zero transitions both suppress
	 * animation.
	 */
	public static Intent createIntent(Activity activity, boolean isOnboarding, boolean forInvitee) {
		Intent intent = new Intent(activity, OnboardingAddCircleActivity.class);
		intent.putExtra(EXTRA_IS_ONBOARDING, isOnboarding);
		intent.putExtra(EXTRA_FOR_INVITEE, forInvitee);
		if (!isOnboarding) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		return intent;
	}

	private static void overrideTransition(Activity activity, boolean isOnboarding) {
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

		// A missing extra defaults to onboarding mode, so the action bar is hidden.
		boolean isOnboarding = getIntent().getBooleanExtra(EXTRA_IS_ONBOARDING, true);
		if (isOnboarding) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().setTitle(getString(R.string.circles_add_title));
		}
		// The fragment is added only when hasFragment() is false, and the extras are read only
		// then.
		if (!hasFragment()) {
			boolean forInvitee = getIntent().getBooleanExtra(EXTRA_FOR_INVITEE, false);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, AddCircleFragments.newInstance(isOnboarding, forInvitee)).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// An explicit cancel lets callers of startAddCircleForResult tell an Up press from a
			// completed flow.
			setResult(RESULT_CANCELED);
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
		// The exit transition is set after super.onBackPressed(), so it applies to the finish the
		// back press triggers. In onboarding it reverses the opening slide.
		super.onBackPressed();
		boolean isOnboarding = getIntent().getBooleanExtra(EXTRA_IS_ONBOARDING, true);
		if (isOnboarding) {
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_from_bottom);
		} else {
			overridePendingTransition(0, 0);
		}
	}
}
