/*
 * Base fragment that stores its host activity and the circle and user manager singletons when
 * attached. While resumed, it forwards every broadcast whose action is in the subclass's
 * getActionListenerList to invalidateData. Registration happens in onResume and is undone in
 * onPause, so no data invalidation reaches a paused fragment.
 */
package com.miritec.android.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.utils.BroadcastUtils;

public abstract class NewBaseFragment extends Fragment {

	public FragmentActivity mActivity;
	protected CirclesManager mCirclesManager;
	protected UserManager mUserManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		mActivity = (FragmentActivity) activity;
		mCirclesManager = CirclesManager.getInstance(activity);
		mUserManager = UserManager.getInstance(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The action list is fetched again on each resume, so a subclass may return different
		// actions over time.
		BroadcastUtils.registerActionReceiver(mActivity, mReceiver, getActionListenerList());
	}

	@Override
	public void onPause() {
		super.onPause();
		BroadcastUtils.unregisterActionReceiver(mActivity, mReceiver);
	}

	public CirclesManager getCirclesManager() {
		return mCirclesManager;
	}

	protected UserManager getUserManager() {
		return mUserManager;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			invalidateData(intent);
		}
	};

	/**
	 * Action names for which invalidateData is called while the fragment is resumed.
	 */
	protected abstract String[] getActionListenerList();
	protected abstract void invalidateData(Intent intent);
}
