/*
 * Abstract fragment that caches its host activity and the circle and user manager instances in
 * onAttach. Between onResume and onPause it registers a local broadcast receiver for the actions
 * the subclass lists, and it passes each received Intent to invalidateData.
 */
package com.miritec.android.shared.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.shared.utils.AppUtils;

public abstract class NewBaseFragment extends Fragment
{
	protected FragmentActivity mActivity;
	protected CirclesManager mCirclesManager;
	protected UserManager mUserManager;

	protected CirclesManager getCirclesManager()
	{
		return mCirclesManager;
	}

	protected UserManager getUserManager()
	{
		return mUserManager;
	}

	/**
	 * Called on every resume; the result goes straight to registration with no null or empty check
	 * here.
	 */
	protected abstract String[] getActionListenerList();

	protected abstract void invalidateData(Intent intent);
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast requires a FragmentActivity host; mActivity is the context used later for
		// registration.
		mActivity = (FragmentActivity) activity;
		mCirclesManager = CirclesManager.getInstance(activity);
		mUserManager = UserManager.getInstance(activity);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with the unregister in onPause, so invalidateData runs only while the fragment is
		// resumed.
		AppUtils.registerLocalReceiver(mActivity, mReceiver, getActionListenerList());
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		AppUtils.unregisterLocalReceiver(mActivity, mReceiver);
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			invalidateData(intent);
		}
	};
}
