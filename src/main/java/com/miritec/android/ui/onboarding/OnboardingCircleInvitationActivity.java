/*
 * Opens the circle-invitation onboarding screen and hosts a CircleInvitationFragment in the shared
 * fragment-container layout. The static starters build an intent that carries an optional list of
 * pending invites and three flags, then launch it with a slide-in-from-right transition. onCreate
 * reads the same extra keys back and hands them to the fragment, so the key strings must match on
 * both sides. Pressing back plays the opposite slide.
 */
package com.miritec.android.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.PendingInvite;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

import java.util.ArrayList;

public class OnboardingCircleInvitationActivity extends NewBaseFragmentActivity {

	/**
	 * Same as startWithInvites with no list, so the fragment receives null invites.
	 */
	public static void start(Activity activity) {
		startWithInvites(activity, null);
	}

	public static void startWithInvites(Activity activity, ArrayList<PendingInvite> list) {		
		// The fixed flags (false, true, false) equal the defaults read in onCreate, so this launch
		// behaves the same as one that sets no flags at all.
		activity.startActivity(createIntent(activity, list, false, true, false));
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}	

	public static void startWithOptions(Activity activity,
			ArrayList<PendingInvite> list, boolean acceptedInvite, boolean animateFramesIn, boolean alternateFrames) {		
		activity.startActivity(createIntent(activity, list, acceptedInvite, animateFramesIn, alternateFrames));
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}	

	private static Intent createIntent(Context context, ArrayList<PendingInvite> list, boolean acceptedInvite, boolean animateFramesIn, boolean alternateFrames) {
		Intent intent = new Intent(context, OnboardingCircleInvitationActivity.class);
		// A null list adds no extra at all, and getParcelableArrayListExtra then returns null on
		// the reading side.
		if (list != null) {
			intent.putParcelableArrayListExtra("EXTRA_INVITE_LIST", list);
		}
		intent.putExtra("EXTRA_ACCEPTED_INVITE", acceptedInvite);
		intent.putExtra("EXTRA_ANIMATE_FRAMES_IN", animateFramesIn);
		intent.putExtra("EXTRA_ALTERNATE_FRAMES", alternateFrames);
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

		// The extras are read and the fragment is added only when hasFragment() returns false.
		if (!hasFragment()) {
			ArrayList<PendingInvite> list = getIntent().getParcelableArrayListExtra("EXTRA_INVITE_LIST");
			boolean acceptedInvite = getIntent().getBooleanExtra("EXTRA_ACCEPTED_INVITE", false);
			// animateFramesIn defaults to true when the extra is missing, while the other two
			// flags default to false.
			boolean animateFramesIn = getIntent().getBooleanExtra("EXTRA_ANIMATE_FRAMES_IN", true);
			boolean alternateFrames = getIntent().getBooleanExtra("EXTRA_ALTERNATE_FRAMES", false);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment, CircleInvitationFragment.newInstance(list, acceptedInvite, animateFramesIn, alternateFrames)).commit();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super, so this reversed slide replaces the closing animation and mirrors
		// the one used to open the screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
