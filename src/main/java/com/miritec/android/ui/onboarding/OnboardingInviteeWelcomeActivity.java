/*
 * Opens the welcome screen for an invited user and shows an InviteeWelcomeFragment built from an
 * optional list of pending invites. startWithInvites puts the list into the intent under the
 * invite-list key and slides the screen in. onCreate reads that same key back and passes the list
 * to the fragment when hasFragment() returns false.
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

public class OnboardingInviteeWelcomeActivity extends NewBaseFragmentActivity {

	public static void start(Activity activity) {
		startWithInvites(activity, null);
	}

	public static void startWithInvites(Activity activity, ArrayList<PendingInvite> list) {		
		activity.startActivity(createIntent(activity, list));
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}	

	private static Intent createIntent(Context context, ArrayList<PendingInvite> list) {
		Intent intent = new Intent(context, OnboardingInviteeWelcomeActivity.class);
		// A null list is left out, so the read in onCreate returns null and the fragment is built
		// with null.
		if (list != null) {
			intent.putParcelableArrayListExtra("EXTRA_INVITE_LIST", list);
		}		
		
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

		// The fragment is added only when hasFragment() returns false; otherwise nothing from the
		// intent is read.
		if (!hasFragment()) {
			ArrayList<PendingInvite> list = getIntent().getParcelableArrayListExtra("EXTRA_INVITE_LIST");
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, InviteeWelcomeFragment.newInstance(list)).commit();
		}

	}

}
