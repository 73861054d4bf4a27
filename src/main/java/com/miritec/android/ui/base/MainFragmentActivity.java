/*
 * Hosts one fragment chosen by intent extras, or sends the user somewhere else. onCreate and
 * onNewIntent both route the intent through checkStartAuthorization. An unauthenticated user goes
 * to the onboarding intro and this activity finishes. An intent that names a fragment class loads
 * that fragment. On a normal start in onCreate, features are refreshed, the login state is
 * recorded, and the map opens unless a fragment is already shown. Between onResume and onPause it
 * listens for circle update broadcasts to toggle a network failure banner. It also runs a
 * background task that loads new invites. mIsResumed, shared with that task, decides whether the
 * invites are shown or only acknowledged.
 */
package com.miritec.android.ui.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.AppExecutors;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.managers.InvitesManager;
import com.miritec.android.services.requestservice.ServiceRequestManager;
import com.miritec.android.models.PendingInvite;
import com.miritec.android.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.partner.PartnerHelper;
import com.miritec.android.startup.AppInitializer;
import com.miritec.android.ui.ActivityAsyncTask;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.account.InvitedToCircleActivity;
import com.miritec.android.ui.onboarding.OnboardingIntroActivity;
import com.miritec.android.utils.BroadcastUtils;

import java.util.ArrayList;

/**
 * Hosts a single fragment. To use this class from an arbitrary Context, use the
 * provided static method {@link #start} rather than creating the Intent directly.
 *
 * <pre>
 * To start it raw, use:
 * Intent intent = new Intent(context, MainFragmentActivity.class);
 * intent.putExtra("EXTRA_FRAGMENT_CLASS", MyFragment.class.getCanonicalName());
 * intent.putExtra("EXTRA_BUNDLE", myBundle);
 * </pre>
 */
public class MainFragmentActivity extends BaseLife360FragmentActivity {
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

	/**
	 * Outcome of checkStartAuthorization, which selects one of the three start paths in onCreate
	 * and onNewIntent.
	 */
	private enum StartMode {
		NORMAL,
		START_INTRO,
		START_FRAGMENT
	}

	public CirclesManager mCirclesManager;
	public UserManager mUserManager;
	private View mNetworkFailBanner;
	/**
	 * True only between onResume and onPause. NewInvitesTask reads it when it completes.
	 */
	private boolean mIsResumed = false;

	/**
	 * Kept so checkForNewInvites can tell whether a load is still pending or running.
	 */
	private NewInvitesTask mNewInvitesTask;
	private ArrayList<PendingInvite> mNewInvites;
	/**
	 * Action names registered in onResume. They must match the suffixes that mUpdateListener
	 * tests.
	 */
	private String[] mUpdateArray = {
			".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED",
			".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE",
			".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED"
		};

	public static void start(Context context, Class<? extends Fragment> clazz, Bundle extras) {
		context.startActivity(createIntent(context, clazz, extras));
	}

	public static void startForResult(Fragment fragment, Class<? extends Fragment> clazz, Bundle extras, int requestCode) {
		fragment.startActivityForResult(createIntent(fragment.getActivity(), clazz, extras), requestCode);
	}

	public static void startForResult(FragmentActivity activity, Class<? extends Fragment> clazz, Bundle extras, int requestCode) {
		activity.startActivityForResult(createIntent(activity, clazz, extras), requestCode);
	}

	/**
	 * The action is also set to the fragment's class name, so intents for different fragments
	 * differ under Intent equality and not only in their extras.
	 */
	public static Intent createIntent(Context context, Class<? extends Fragment> clazz, Bundle extras) {
		final String fragClazz = clazz.getCanonicalName();
		Intent intent = new Intent(context, MainFragmentActivity.class);
		intent.setAction(fragClazz);
		intent.putExtra("EXTRA_FRAGMENT_CLASS", fragClazz);
		intent.putExtra("EXTRA_BUNDLE", extras);
		return intent;
	}

	/**
	 * Uses the same routing as onCreate, but a NORMAL result does nothing here because the
	 * activity is already running.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		switch (checkStartAuthorization(intent)) {
		case START_INTRO:
			OnboardingIntroActivity.start(this);
			finish();
			break;
		case START_FRAGMENT:
			loadFragment(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInitializer.initialize(getApplicationContext());

		mCirclesManager = CirclesManager.getInstance(this);
		mUserManager = UserManager.getInstance(this);
		mNetworkFailBanner = findViewById(R.id.network_failure_banner);

		Intent intent = getIntent();
		switch (checkStartAuthorization(intent)) {
		case START_INTRO:
			OnboardingIntroActivity.start(this);
			finish();
			break;
		case START_FRAGMENT:
			loadFragment(intent);
			break;
		case NORMAL:
			// Normal start: the user is authenticated and the intent names no fragment class.
			Features.getInstance(this).update(false);
			UserManager.updateLoginState(this, User.ReferredResult.LOGGED_IN);
			// if we already have a fragment, that takes precedence, otherwise start on the map
			if (!hasFragment()) {
				MainMapActivity.start(this);
				PartnerHelper.handleStart(this);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// finish() only schedules closing, so the banner check, receiver registration and invite
		// check below still run.
		if (!User.isAuthenticated(this)) {
			finish();
		}
		mIsResumed = true;
		// The banner state is set from the manager on each resume, because broadcasts sent while
		// paused were not received.
		if (mCirclesManager.hasNetworkFailure()) {
			showNetworkFailureBanner();
		} else {
			hideNetworkFailureBanner();
		}
		// Registered here and unregistered in onPause, so banner updates happen only while
		// resumed.
		BroadcastUtils.registerActionReceiver(this, mUpdateListener, mUpdateArray);

		checkForNewInvites();
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsResumed = false;
		BroadcastUtils.unregisterActionReceiver(this, mUpdateListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only these two request codes are forwarded to the current fragment. Any other code is
		// handled by super alone.
		switch (requestCode) {
		case 5899865:
		case 12:
			Life360Fragment fragment = getCurrentFragment();
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	@Override
	public Life360Fragment getDefaultFragment() {
		return null;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_container;
	}

	protected boolean hasFragment() {
		return getCurrentFragment() != null;
	}

	/**
	 * Authentication is checked first, so an unauthenticated intent starts the intro even if it
	 * names a fragment. A notification bundle is copied onto the activity's own intent, and the
	 * result stays NORMAL. For example, an authenticated intent carrying both EXTRA_FRAGMENT_CLASS
	 * and notification yields START_FRAGMENT, and the bundle is not copied.
	 */
	private StartMode checkStartAuthorization(Intent intent) {
		StartMode result = StartMode.NORMAL;
		if (!User.isAuthenticated(this)) {
			result = StartMode.START_INTRO;
		} else if (intent != null && intent.hasExtra("EXTRA_FRAGMENT_CLASS")) {
			result = StartMode.START_FRAGMENT;
		} else if (intent != null && intent.hasExtra("notification")) {
			getIntent().putExtra("notification", intent.getBundleExtra("notification"));
		}

		return result;
	}

	@SuppressLint("NewApi")
	private void checkForNewInvites() {
		if (InvitesManager.hasNewInvites(this)) {
			// At most one task runs at a time. A new one starts only when none exists or the
			// previous one has FINISHED, so a pending or running task makes this a no-op.
			if (mNewInvitesTask == null || mNewInvitesTask.getStatus() == AsyncTask.Status.FINISHED) {
				mNewInvitesTask = new NewInvitesTask();
				mNewInvitesTask.executeOnExecutor(AppExecutors.getNetworkExecutor());
			}
		}
	}

	private final BroadcastReceiver mUpdateListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Actions are matched by suffix, so any action ending in one of these names counts.
			if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED") ||
				action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE")) {
				hideNetworkFailureBanner();
			} else if (action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED")) {
				// A failure broadcast shows the banner only if the manager still reports a network
				// failure.
				if (mCirclesManager.hasNetworkFailure())
					showNetworkFailureBanner();
			}
		}
	};

	public void showNetworkFailureBanner() {
		mNetworkFailBanner.setVisibility(View.VISIBLE);
	}

	public void hideNetworkFailureBanner() {
		mNetworkFailBanner.setVisibility(View.GONE);
	}

	class NewInvitesTask extends ActivityAsyncTask<Void, Void, Void> {
		/**
		 * The application context used to acknowledge invites when the activity is no longer
		 * resumed.
		 */
		private Context aContext;
		public NewInvitesTask() {
			super(MainFragmentActivity.this);
			aContext = getApplicationContext();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the network executor and leaves its result in mNewInvites for onComplete,
			// instead of returning it.
			mNewInvites = InvitesManager.loadNewInvites(MainFragmentActivity.this);
			return null;
		}

		@Override
		protected void onComplete(Void result) {
			// A null or empty list does nothing. If the activity is resumed, the invite screen
			// opens and a request with code 1006 is sent. Otherwise each invite is acknowledged by
			// its id.
			if (mNewInvites != null && !mNewInvites.isEmpty()) {
				if (mIsResumed) {
					InvitedToCircleActivity.startForInvites(MainFragmentActivity.this, mNewInvites, false);
					ServiceRequestManager.sendRequest(MainFragmentActivity.this, "com.miritec.service.RESEND_INVITE.", 1006);
				} else {
					for (PendingInvite invite: mNewInvites) {
						InvitesManager.acknowledgeInvite(aContext, invite.getId());
					}
				}
			}
		}
	}
}
