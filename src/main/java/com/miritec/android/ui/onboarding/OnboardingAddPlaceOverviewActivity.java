/*
 * Hosts the add-a-place overview screen as one AddPlaceOverviewFragment. The slide direction in
 * and out depends on whether the screen was opened from the progress screen.
 */
package com.miritec.android.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

/* 
 * Onboarding: "Add a place" overview screen
 */
public class OnboardingAddPlaceOverviewActivity extends NewBaseFragmentActivity {

	public static void startForResult(Fragment fragment, int requestCodeOfCaller, boolean fromProgressScreen) {
		fragment.startActivityForResult(createIntent(fragment.getActivity(), fromProgressScreen), requestCodeOfCaller);
		// Opened from the progress screen it enters from the left; otherwise it enters from the
		// right.
		if (fromProgressScreen) {
			fragment.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		} else {
			fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
		
	private static Intent createIntent(Context context, boolean fromProgressScreen) {
		Intent intent = new Intent(context, OnboardingAddPlaceOverviewActivity.class);
		intent.putExtra("EXTRA_FROM_PROGRESS_SCREEN", fromProgressScreen);
		return intent;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_fragment_container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();

		// The fragment is added only when hasFragment is false, and true is passed straight to
		// AddPlaceOverviewFragment.newInstance.
		if (!hasFragment()) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, AddPlaceOverviewFragment.newInstance(true)).commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back mirrors the entry direction, so a screen that came in from the left leaves toward
		// the right.
		if (getIntent().getBooleanExtra("EXTRA_FROM_PROGRESS_SCREEN", false)) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
}
