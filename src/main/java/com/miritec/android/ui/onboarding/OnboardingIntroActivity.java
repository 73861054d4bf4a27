/*
 * Starts the intro onboarding screen as the root of a fresh task and shows an
 * OnboardingIntroFragment in the shared container layout.
 */
package com.miritec.android.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

public class OnboardingIntroActivity extends NewBaseFragmentActivity {

	public static void start(Activity activity) {
		Intent intent = createIntent(activity);
		// CLEAR_TASK together with NEW_TASK clears the target task first, so the intro becomes the
		// only activity in it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Returns a plain intent without the task flags, for callers that launch it on the existing
	 * back stack.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, OnboardingIntroActivity.class);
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
		
		if (!hasFragment()) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, new OnboardingIntroFragment()).commit();
		}
	}
}
