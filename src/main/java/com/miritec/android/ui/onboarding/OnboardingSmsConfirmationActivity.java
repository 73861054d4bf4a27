/*
 * Hosts an SmsConfirmationFragment in one of two modes: partner verification, or verifying a given
 * phone number. Each mode has its own intent factory, and both use a shared flag key to say which
 * mode is in use. onCreate reads that flag and picks the matching fragment factory. A result that
 * comes back to this activity is reported as RESULT_OK and the screen closes. Back press sets
 * RESULT_CANCELED after super.onBackPressed().
 */
package com.miritec.android.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

public class OnboardingSmsConfirmationActivity extends NewBaseFragmentActivity {

	/**
	 * Set from the intent in onCreate. It decides whether the action bar is hidden and is passed
	 * to the partner-mode fragment.
	 */
	private boolean isOnboarding;

	public static void start(Activity activity, boolean isOnboarding) {
		activity.startActivity(createPartnerVerificationIntent(activity, isOnboarding));
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Uses a fixed request code of 1, so the caller tells this result apart by that code.
	 */
	public static void startForResult(Activity activity, String phoneNumber, int countryCode) {
		activity.startActivityForResult(createPhoneVerificationIntent(activity, phoneNumber, countryCode), 1);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * For partner verifications.
	 */
	public static Intent createPartnerVerificationIntent(Context context, boolean isOnboarding) {
		Intent i = new Intent(context, OnboardingSmsConfirmationActivity.class);
		// When this key is missing it reads as false, so an intent with neither factory's extras
		// opens in phone mode.
		i.putExtra(".OnboardingSmsConfirmationFragment.EXTRA_IS_PARTNER_VERIFICATION", true);
		i.putExtra("EXTRA_IS_ONBOARDING", isOnboarding);
		return i;
	}

	/**
	 * For phone verification.
	 */
	public static Intent createPhoneVerificationIntent(Context context, String phoneNumber, int countryCode) {
		Intent i = new Intent(context, OnboardingSmsConfirmationActivity.class);
		i.putExtra(".OnboardingSmsConfirmationFragment.EXTRA_IS_PARTNER_VERIFICATION", false);
		i.putExtra(".OnboardingSmsConfirmationFragment.EXTRA_PHONE_NUMBER", phoneNumber);
		i.putExtra(".OnboardingSmsConfirmationFragment.EXTRA_COUNTRY_CODE", countryCode);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to true. The phone-verification intent never sets this extra, so that mode
		// always hides the action bar.
		isOnboarding = getIntent().getBooleanExtra("EXTRA_IS_ONBOARDING", true);
		if (isOnboarding) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}

		if (!hasFragment()) {
			boolean isPartnerVerification = getIntent().getBooleanExtra(".OnboardingSmsConfirmationFragment.EXTRA_IS_PARTNER_VERIFICATION", false);
			String phoneNumber = getIntent().getStringExtra(".OnboardingSmsConfirmationFragment.EXTRA_PHONE_NUMBER");
			// Falls back to country code 1 when the extra is missing, as it is for partner-mode
			// intents.
			int countryCode = getIntent().getIntExtra(".OnboardingSmsConfirmationFragment.EXTRA_COUNTRY_CODE", 1);

			SmsConfirmationFragment f = isPartnerVerification ? SmsConfirmationFragment.newInstance(
					isOnboarding) : SmsConfirmationFragment.newInstance(phoneNumber, countryCode);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, f).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any request or result code, even a cancel, ends this activity with RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_fragment_container;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This is set after super.onBackPressed() has already run.
		setResult(RESULT_CANCELED);

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
