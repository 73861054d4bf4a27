/*
 * Hosts AvatarChooserFragment for one member, opened either with a plain start or for a result.
 * The caller's class, recorded in the intent, picks the exit animation.
 */
package com.miritec.android.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.fue.MapScreen.QuestionsMapActivity;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

public class OnboardingAvatarChooserActivity extends NewBaseFragmentActivity {

	private String startComponent;
	
	@Override
	public int getLayout() {
		return R.layout.activity_fragment_container;
	}
	
	public static void start(Activity activity, String memberId) {
		// No result reaches the caller here; startForResult below returns it to the fragment's
		// onActivityResult.
		activity.startActivity(createIntent(activity, memberId));
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

    public static void startForResult(Fragment fragment, int requestCodeOfCaller, String memberId) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), memberId), requestCodeOfCaller);
        fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
	
	public static Intent createIntent(Context c, String memberId) {
        Intent createIntent = new Intent(c, OnboardingAvatarChooserActivity.class);
        createIntent.putExtra("EXTRA_MEMBER_ID", memberId);
        // Records the launching context's class name; from startForResult that is the host
        // activity, because the fragment's activity is passed.
        createIntent.putExtra("EXTRA_START_COMPONENT", c.getClass().getCanonicalName());
		return createIntent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startComponent = getIntent().getStringExtra("EXTRA_START_COMPONENT");
		getSupportActionBar().hide();

		if (!hasFragment()) {
	        // A missing member id reaches newInstance as null.
	        AvatarChooserFragment c = AvatarChooserFragment.newInstance(getIntent().getStringExtra("EXTRA_MEMBER_ID"));
	        getSupportFragmentManager().beginTransaction().add(R.id.fragment, c).commit();      
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Opened from QuestionsMapActivity it slides down with no enter animation; from any other
		// caller it slides back to the right.
		if (QuestionsMapActivity.class.getCanonicalName().equals(startComponent)) {
			overridePendingTransition(0, R.anim.slide_down_to_bottom);
		} else {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
}
