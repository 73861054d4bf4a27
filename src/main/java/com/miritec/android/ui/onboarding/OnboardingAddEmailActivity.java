/*
 * Hosts the add-email fragment for a circle. startAddEmail packs the circle id, the member name
 * and id lists, and the onboarding flag into the intent and starts it for a result from a
 * fragment. onCreate unpacks those extras into AddEmailFragments.newInstance. As with the other
 * onboarding screens, onboarding mode hides the action bar and slides vertically, while plain mode
 * shows a titled bar with no animation.
 */
package com.miritec.android.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

import java.util.ArrayList;

public class OnboardingAddEmailActivity extends NewBaseFragmentActivity {

	private static final String EXTRA_CIRCLE_ID = "EXTRA_CIRCLE_ID";
	private static final String EXTRA_USER_NAMES = "EXTRA_USER_NAMES";
	private static final String EXTRA_USER_IDS = "EXTRA_USER_IDS";
	private static final String EXTRA_IS_ONBOARDING = "EXTRA_IS_ONBOARDING";

	/**
	 * The result returns to the calling fragment through startActivityForResult, and the
	 * transition is applied on the fragment's activity after the start.
	 */
	public static void startAddEmail(Fragment fragment, int requestCode, String circleId, ArrayList<String> memberNames, ArrayList<String> memberIds, boolean isOnboarding) {
		Intent intent = new Intent(fragment.getActivity(), OnboardingAddEmailActivity.class);
		intent.putExtra(EXTRA_CIRCLE_ID, circleId);
		intent.putExtra(EXTRA_USER_NAMES, memberNames);
		intent.putExtra(EXTRA_USER_IDS, memberIds);
		intent.putExtra(EXTRA_IS_ONBOARDING, isOnboarding);
		if (!isOnboarding) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		fragment.startActivityForResult(intent, requestCode);
		if (isOnboarding) {
			fragment.getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top);
		} else {
			fragment.getActivity().overridePendingTransition(0, 0);
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_fragment_container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing flag means onboarding, so a bare intent hides the action bar.
		boolean isOnboarding = intent.getBooleanExtra(EXTRA_IS_ONBOARDING, true);
		if (isOnboarding) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().setTitle(getString(R.string.add_emails_title));
		}

		// The extras are unpacked only when no fragment exists yet.
		if (!hasFragment()) {
			String circleId = intent.getStringExtra(EXTRA_CIRCLE_ID);
			ArrayList<String> memberNames = intent.getStringArrayListExtra(EXTRA_USER_NAMES);
			ArrayList<String> memberIds = intent.getStringArrayListExtra(EXTRA_USER_IDS);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, AddEmailFragments.newInstance(circleId, memberNames, memberIds, isOnboarding)).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up reports RESULT_CANCELED so the requesting fragment can tell it from a finished
			// entry.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// After super.onBackPressed() finishes the activity, onboarding mode slides back opposite
		// to the bottom-up entry.
		super.onBackPressed();
		boolean isOnboarding = getIntent().getBooleanExtra(EXTRA_IS_ONBOARDING, true);
		if (isOnboarding) {
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_from_bottom);
		} else {
			overridePendingTransition(0, 0);
		}
	}
}
