/*
 * Hosts one fragment chosen by the Intent that launches it. The static start, startForResult and
 * createIntent helpers put the fragment's canonical class name and a Bundle into an Intent aimed
 * at this activity. onCreate and onNewIntent pass that Intent to checkStartAuthorization:
 * unauthenticated users are sent to the intro screen and the activity finishes, an Intent with a
 * fragment class goes to loadFragment, and otherwise features are refreshed and the main map opens
 * if nothing is hosted. While resumed, two receivers show or hide a network-failure banner from
 * circle-update broadcasts, and an Intent extra can disable the back button.
 */
package com.miritec.android.shared.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.AppUtils;

import java.util.List;

public class MainFragmentActivity extends BaseLife360FragmentActivity
{
	private static final String CAMPAIGN_SOURCE_PARAM           = "utm_source";
	/**
	 * Read once in onCreate into mDisableBackButton; only the four-argument createIntent writes
	 * it, and only when the flag is true.
	 */
	private static final String EXTRA_DISABLE_BACK_BUTTON       = "EXTRA_DISABLE_BACK_BUTTON";

	public static void start(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle)
	{
		context.startActivity(createIntent(context, fragmentClass, bundle));
	}


	public static void startForResult(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle bundle, int requestCode)
	{
		// Uses the fragment's host activity as the Intent's context, so the fragment must be
		// attached when this is called.
		fragment.startActivityForResult(createIntent(fragment.getActivity(), fragmentClass, bundle), requestCode);
	}


	public static void startForResult(FragmentActivity activity, Class<? extends Fragment> fragmentClass, Bundle bundle, int requestCode)
	{
		activity.startActivityForResult(createIntent(activity, fragmentClass, bundle), requestCode);
	}


	public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle)
	{
		String fClass = fragmentClass.getCanonicalName();
		Intent eventIntent = new Intent(context, MainFragmentActivity.class);
		// Using the class name as the action makes Intents for different fragments differ under
		// Intent.filterEquals, which ignores extras, so pending intents for two fragment classes
		// are not merged.
		eventIntent.setAction(fClass);
		// checkStartAuthorization checks only whether this extra is present to choose
		// START_FRAGMENT.
		eventIntent.putExtra("EXTRA_FRAGMENT_CLASS", fClass);
		eventIntent.putExtra("EXTRA_BUNDLE", bundle);
		return eventIntent;
	}


	public static Intent createIntent(Context context,
	                                  Class<? extends Fragment> fragmentClass,
	                                  Bundle bundle,
	                                  boolean disableBackButton)
	{
		Intent eventIntent = createIntent(context, fragmentClass, bundle);
		// An absent extra reads as false in onCreate, so passing false behaves the same as the
		// three-argument overload.
		if(disableBackButton)
		{
			eventIntent.putExtra(EXTRA_DISABLE_BACK_BUTTON, true);
		}
		return eventIntent;
	}



	private PremiumInAppBillingManager mPremiumInAppBillingManager;

	public CirclesManager mCirclesManager;
	public UserManager mUserManager;

	// Network Failure handling variables
	private View          mNetworkFailBanner;
	/**
	 * Local-broadcast actions registered in onResume; the receiver below matches by suffix, so any
	 * package prefix is accepted.
	 */
	private final String mUpdateArray[] = {".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED", ".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE"};
	private final BroadcastReceiver mUpdateListener = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Both an updated and an unchanged active circle hide the banner.
			if(action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED")
					|| action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE"))
			{
				hideNetworkFailureBanner();
			}
		}
	};
	private boolean mDisableBackButton;

	private final String globalUpdateArray[] = {".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED"};
	private final BroadcastReceiver globalUpdateListener = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The banner appears only if the manager still reports failing, so a failure broadcast
			// that arrives after recovery does not show it.
			if(action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED") && mCirclesManager.isFailing())
			{
				showNetworkFailureBanner();
			}
		}
	};


	@Override
	public void onNewIntent(Intent newIntent)
	{
		super.onNewIntent(newIntent);
		// Same routing as onCreate, but NORMAL does nothing here: a reused instance neither
		// refreshes features nor opens the map.
		switch(checkStartAuthorization(newIntent))
		{
			case START_INTRO:
				FueNavigator.startIntroScreen(this);
				// Finishing after starting the intro keeps this activity from staying on the back
				// stack beneath it.
				finish();
				break;
			case START_FRAGMENT:
				loadFragment(newIntent);
				break;
			default:
				break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCirclesManager = CirclesManager.getInstance(this);
		mUserManager = UserManager.getInstance(this);
		// The show and hide methods dereference this field directly, so the layout must contain
		// network_failure_banner.
		mNetworkFailBanner = findViewById(R.id.network_failure_banner);
		Intent intent = getIntent();
		// Taken only from the launch Intent; onNewIntent does not change it.
		mDisableBackButton = intent.getBooleanExtra(EXTRA_DISABLE_BACK_BUTTON, false);
		switch(checkStartAuthorization(intent))
		{
			case START_INTRO:
				FueNavigator.startIntroScreen(this);
				finish();
				break;
			case START_FRAGMENT:
				loadFragment(intent);
				break;
			case NORMAL:
				Features.update(this, false);
				// The map opens only when no fragment is hosted, for example after an
				// authenticated launch with no fragment class extra.
				if(!hasFragment())
				{
					MainMapActivity.startMainMap(this);
				}
				break;
			default:
				break;
		}


	}


	@Override
	public void onResume()
	{
		super.onResume();
		// finish() does not end this method; the banner update and the receiver registration still
		// run and are undone in onPause.
		if(!User.isAuthenticated(this))
		{
			finish();
		}
		if(mCirclesManager.isFailing())
		{
			showNetworkFailureBanner();
		}
		else
		{
			hideNetworkFailureBanner();
		}
		// Registered here and unregistered in onPause, so the banner reacts only while the
		// activity is in the foreground.
		AppUtils.registerLocalReceiver(this, mUpdateListener, mUpdateArray);
		AppUtils.registerReceiver(this, globalUpdateListener, globalUpdateArray);
	}


	@Override
	public void onPause()
	{
		super.onPause();
		AppUtils.unregisterLocalReceiver(this, mUpdateListener);
		AppUtils.unregisterReceiver(this, globalUpdateListener);
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	public void setPremiumInAppBillingManager(PremiumInAppBillingManager premiumInAppBillingManager)
	{
		mPremiumInAppBillingManager = premiumInAppBillingManager;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 9876 is forwarded, and only after setPremiumInAppBillingManager has
		// supplied a manager.
		if(requestCode == 9876 && mPremiumInAppBillingManager != null)
		{
			mPremiumInAppBillingManager.onActivityResultHandler(requestCode, resultCode, data);
		}
	}


	@Override
	public Life360Fragment getDefaultFragment()
	{
		// No default fragment; the hosted fragment comes from the Intent extras.
		return null;
	}


	@Override
	public int getLayout()
	{
		return R.layout.fragment_container;
	}


	protected boolean hasFragment()
	{
		return getCurrentFragment() != null;
	}


	/**
	 * Authentication is checked first. When the Intent has no fragment class but has a
	 * notification bundle, that bundle is copied onto getIntent(), so later readers of the
	 * activity's own Intent see it even when it came through onNewIntent.
	 */
	private StartMode checkStartAuthorization(Intent intent)
	{
		StartMode result = StartMode.NORMAL;
		if(!User.isAuthenticated(this))
		{
			result = StartMode.START_INTRO;
		}
		else
		{
			// A fragment class takes precedence over a notification extra.
			if((intent != null) && intent.hasExtra("EXTRA_FRAGMENT_CLASS"))
			{
				result = StartMode.START_FRAGMENT;
			}
			else if((intent != null) && intent.hasExtra("notification"))
			{
				getIntent().putExtra("notification", intent.getBundleExtra("notification"));
			}
		}
		return result;
	}


	public void showNetworkFailureBanner()
	{
		mNetworkFailBanner.setVisibility(View.VISIBLE);
	}


	public void hideNetworkFailureBanner()
	{
		mNetworkFailBanner.setVisibility(View.GONE);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result goes only to the first visible fragment in the manager's list; hidden
		// fragments and any later visible ones never receive it.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments != null)
		{
			for(Fragment f : fragments)
			{
				if(f.isVisible())
				{
					f.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
				}
			}
		}
	}


	@Override
	public void onBackPressed()
	{
		// When disabled, back presses are swallowed with no other action.
		if(!mDisableBackButton)
		{
			super.onBackPressed();
		}
	}


	/**
	 * Start routes returned by checkStartAuthorization.
	 */
	private enum StartMode
	{
		NORMAL,
		START_INTRO,
		START_FRAGMENT
	}
}
