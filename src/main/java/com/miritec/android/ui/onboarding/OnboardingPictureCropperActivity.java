/*
 * Opens a screen that crops a picture for a member. The picture Uri, the member id and a
 * consecutive-action flag are packed into an intent, and a PictureCropperFragment is built from
 * them.
 */
package com.miritec.android.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

public class OnboardingPictureCropperActivity extends NewBaseFragmentActivity {

	public static void startForResult(Fragment fragment, Uri pictureUri, String memberId,
			int requestCode) {
		// Always passes false for sendConsecutiveAction. Callers that need true must build the
		// intent with createIntent themselves.
		fragment.startActivityForResult(createIntent(fragment.getActivity(), pictureUri, memberId, false), requestCode);
		fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
	}

	public static Intent createIntent(Context context, Uri pictureUri, String memberId, 
			boolean sendConsecutiveAction) {
		Intent intent = new Intent(context, OnboardingPictureCropperActivity.class);
		intent.putExtra("EXTRA_PICTURE_URI", pictureUri);
		intent.putExtra("EXTRA_MEMBER_ID", memberId);
		intent.putExtra("EXTRA_SEND_CONSECUTIVE_ACTION", sendConsecutiveAction);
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
		
		// The extras are read on every creation, but they are used only when the fragment is first
		// added.
		Uri pictureUri = getIntent().getParcelableExtra("EXTRA_PICTURE_URI");
		String memberId = getIntent().getStringExtra("EXTRA_MEMBER_ID");
		boolean sendConsecutiveAction = getIntent().getBooleanExtra("EXTRA_SEND_CONSECUTIVE_ACTION", false);
		// Checks savedInstanceState instead of hasFragment(). The fragment is added only on the
		// first creation, not when the activity is rebuilt from saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, PictureCropperFragment.newInstance(pictureUri, memberId, sendConsecutiveAction)).commit();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);	
	}
}
