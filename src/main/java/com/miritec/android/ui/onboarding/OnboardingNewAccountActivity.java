/*
 * Opens the new-account onboarding screen for a result and hosts a NewAccountFragment in the
 * shared container layout. There are two ways in. In the first, prefilled email, phone, country
 * code, the phone-as-id choice and pending invites are passed as extras. In the second, user info
 * from a partner sign-in is passed instead. Both ways also carry a ResultHolder. onCreate decides
 * which fragment factory to use by checking whether the partner-info extra is present.
 */
package com.miritec.android.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.PendingInvite;
import com.miritec.android.partner.YahooJapanManager;
import com.miritec.android.ui.ResultHolder;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class OnboardingNewAccountActivity extends NewBaseFragmentActivity {

	public static void startForResult(Fragment fragment, int requestCode, String email, String phone, int countryCode,
			boolean usePhoneAsId, List<PendingInvite> list, ResultHolder resultHolder) {
		fragment.startActivityForResult(createIntent(fragment.getActivity(), email, phone, countryCode, usePhoneAsId, list, resultHolder), requestCode);
		fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Sets no email, phone or country code. The partner-info extra is set here only, so onCreate
	 * takes the partner branch for this launch.
	 */
	public static void startFromPartnerForResult(Fragment fragment, int requestCode, YahooJapanManager.UserInfoFromPartner userInfo, ResultHolder resultHolder) {
		Activity activity = fragment.getActivity();
		Intent intent = new Intent(activity, OnboardingNewAccountActivity.class);
		// Puts a null list, so the invite list read in onCreate comes back null for partner
		// launches.
		intent.putParcelableArrayListExtra("EXTRA_INVITE_LIST", null);
		intent.putExtra("EXTRA_USER_INFO_HOLDER", resultHolder);
		intent.putExtra("EXTRA_USER_INFO_FROM_PARTNER", userInfo);
		fragment.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
	}

	/**
	 * This is the only starter that fills the email, phone, country code and phone-as-id extras.
	 * It never sets the partner-info extra.
	 */
	public static Intent createIntent(Context context, String email, String phone, int countryCode,
			boolean usePhoneAsId, List<PendingInvite> list, ResultHolder resultHolder) {
		Intent intent = new Intent(context, OnboardingNewAccountActivity.class);
		intent.putExtra("EXTRA_EMAIL", email);
		intent.putExtra("EXTRA_PHONE", phone);
		intent.putExtra("EXTRA_COUNTRY_CODE", countryCode);
		intent.putExtra("EXTRA_USE_PHONE_AS_ID", usePhoneAsId);
		// The list must be an ArrayList or null. Any other List type throws a ClassCastException
		// at this cast.
		intent.putParcelableArrayListExtra("EXTRA_INVITE_LIST", (ArrayList<PendingInvite>) list);
		intent.putExtra("EXTRA_USER_INFO_HOLDER", resultHolder);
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
			Intent intent = getIntent();
			String email = intent.getStringExtra("EXTRA_EMAIL");
			String phone = intent.getStringExtra("EXTRA_PHONE");
			// When the extra is missing, the country code falls back to 1, and the phone-as-id
			// flag defaults to false.
			int countryCode = intent.getIntExtra("EXTRA_COUNTRY_CODE", 1);
			boolean usePhoneAsId = intent.getBooleanExtra("EXTRA_USE_PHONE_AS_ID", false);
			ArrayList<PendingInvite> list = intent.getParcelableArrayListExtra("EXTRA_INVITE_LIST");
			ResultHolder resultHolder = intent.getParcelableExtra("EXTRA_USER_INFO_HOLDER");
			
			NewAccountFragment fragment = null;
			// hasExtra checks whether the key is present, not what its value is. Only
			// startFromPartnerForResult adds this key, so every intent from createIntent goes to
			// the else branch.
			if (intent.hasExtra("EXTRA_USER_INFO_FROM_PARTNER")) {
				YahooJapanManager.UserInfoFromPartner userInfo = intent.getParcelableExtra("EXTRA_USER_INFO_FROM_PARTNER");
				fragment = NewAccountFragment.newInstance(list, resultHolder, userInfo);
			} else {
				fragment = NewAccountFragment.newInstance(email, phone, countryCode, usePhoneAsId, list, resultHolder);
			}
			
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
