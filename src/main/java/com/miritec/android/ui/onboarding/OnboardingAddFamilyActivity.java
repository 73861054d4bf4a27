/*
 * Hosts AddFamilyFragment for one circle, either as a full-screen onboarding step or as a normal
 * screen titled with the circle's name. Callers build the intent through createIntent, which
 * records the circle, the display options, an optional contacts ResultHolder and the launching
 * activity's class name. onCreate turns those extras into the fragment and creates its own holder
 * and contact lookup when none can be taken from the intent. onBackPressed uses the recorded class
 * name to pick the exit animation.
 */
package com.miritec.android.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.UserManager;
import com.miritec.android.fue.MapScreen.QuestionsMapActivity;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.User;
import com.miritec.android.swrve.SwrveConfig;
import com.miritec.android.shared.ui.ResultHolder;
import com.miritec.android.ui.account.AccountLookupTask;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

public class OnboardingAddFamilyActivity extends NewBaseFragmentActivity {

	@Override
	public int getLayout() {
		return R.layout.activity_fragment_container;
	}

	private String startComponent;

	public static void launch(Fragment fragment,
							  int requestCode,
							  String circleId,
							  boolean showCircleNameAsTitle,
							  boolean preselectRecommended,
							  ResultHolder contactsHolder,
							  boolean isOnboarding) {

		Intent intent = createIntent(fragment.getActivity(), circleId, showCircleNameAsTitle, preselectRecommended, contactsHolder, isOnboarding);

		// Onboarding slides in from the bottom. Otherwise the start has no animation, through both
		// the flag and the zero override.
		if (isOnboarding) {
			fragment.startActivityForResult(intent, requestCode);
			fragment.getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top);
		}else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			fragment.startActivityForResult(intent, requestCode);
			fragment.getActivity().overridePendingTransition(0, 0);
		}
	}

	public static Intent createIntent(
							  Context context,
							  String circleId,
							  boolean showCircleNameAsTitle,
							  boolean preselectRecommended,
							  ResultHolder contactsHolder,
							  boolean isOnboarding) {

		Intent intent = new Intent(context, OnboardingAddFamilyActivity.class);
		// Recorded so onBackPressed can choose an exit animation that matches the launching
		// screen.
		intent.putExtra("EXTRA_START_COMPONENT", context.getClass().getCanonicalName());
		intent.putExtra("EXTRA_CIRCLE_ID", circleId);
		intent.putExtra("EXTRA_SHOW_CIRCLE_NAME_AS_TITLE", showCircleNameAsTitle);
		intent.putExtra("EXTRA_PRESELECT_RECOMMENDED", preselectRecommended);
		intent.putExtra("EXTRA_CONTACTS_HOLDER", contactsHolder);
		intent.putExtra("EXTRA_IS_ONBOARDING", isOnboarding);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Defaults to true, so an intent without the extra is treated as onboarding.
		boolean isOnboarding = getIntent().getBooleanExtra("EXTRA_IS_ONBOARDING", true);

		String circleId = intent.getStringExtra("EXTRA_CIRCLE_ID");
		startComponent = intent.getStringExtra("EXTRA_START_COMPONENT");

		if (!isOnboarding) {
			Circle circle = CircleStore.getInstance(this).getCircle(circleId);
			// Falls back to a generic title when CircleStore has no such circle.
			String title = circle != null ? circle.getName() : getString(R.string.onboarding_add_family_title);
			getSupportActionBar().setTitle(title);
		}else {
		    getSupportActionBar().hide();
		}

		AddFamilyFragment fragment = AddFamilyFragment.newInstance(
				circleId,
				intent.getBooleanExtra("EXTRA_SHOW_CIRCLE_NAME_AS_TITLE", true),
				intent.getBooleanExtra("EXTRA_PRESELECT_RECOMMENDED", false),
				savedInstanceState == null && intent.hasExtra("EXTRA_CONTACTS_HOLDER")
						? (ResultHolder)intent.getParcelableExtra("EXTRA_CONTACTS_HOLDER")
						: createContactsHolder(this), isOnboarding);

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
	}


	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // The up button cancels and closes without animation.
            case android.R.id.home: {
                setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, 0);
           }
            break;

            default:
                retVal = super.onOptionsItemSelected(item);
            break;
        }
        return retVal;
    }

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();

		// Returning to the overview screen uses the vertical slide only when that feature flag is
		// enabled.
		if (OnboardingAddFamilyOverviewActivity.class.getCanonicalName().equals(startComponent)) {
			if (SwrveConfig.isFeatureEnabled(SwrveConfig.SwrveFeature.OnboardingOverviewsEnable)) {
				overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_from_bottom);
			} else {
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}else if(QuestionsMapActivity.class.getCanonicalName().equals(startComponent)){
			overridePendingTransition(0, R.anim.slide_down_to_bottom);
		} else {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * Starts an AccountLookupTask for the signed-in user's name and email, which writes into the
	 * returned holder.
	 */
	private static ResultHolder createContactsHolder(Context context) {
		ResultHolder holder = new ResultHolder();

		UserManager um = UserManager.getInstance(context);
		User user = um.getUser();
		// Without a user, the holder is returned and no lookup is started.
		if(user != null) {
			AccountLookupTask contactsTask = new AccountLookupTask(context,
					user.getFirstName(), user.getLastName(), user.getEmail(), holder);
			contactsTask.execute(new Void[0]);
		}
		return holder;	
	}
}
