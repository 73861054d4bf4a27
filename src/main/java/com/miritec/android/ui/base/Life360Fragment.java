/*
 * Base fragment for screens hosted by MainFragmentActivity. It turns on the options menu in
 * onCreate, starts other fragments through that activity, and handles back presses on its own
 * fragment manager's back stack before deferring to the host.
 */
package com.miritec.android.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public abstract class Life360Fragment extends BaseFragment {

	/**
	 * Opens the given fragment class in a new MainFragmentActivity, passing extras through as that
	 * fragment's bundle.
	 */
	protected static void start(Context context, Class clazz, Bundle extras) {
		MainFragmentActivity.start(context, clazz, extras);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public boolean isTopLevel() {
		return false;
	}

	/**
	 * Hands the close request to the host's back handling, and does nothing if mActivity is null.
	 */
	public void finish() {
		if (mActivity != null) mActivity.onBackPressed();
	}

	/**
	 * Returns true only when a back stack entry was popped, so the caller knows the press was
	 * handled. With zero entries it returns false.
	 */
	public boolean onBackPressed() {
		FragmentManager fm = getFragmentManager();
		if (fm != null && fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			return true;
		}
		return false;
	}

	public boolean popBackStackImmediate(String name, boolean all) {
		// When all is true the inclusive flag also pops the entry named name, not just the entries
		// above it.
		return getFragmentManager().popBackStackImmediate(name, all ? FragmentManager.POP_BACK_STACK_INCLUSIVE: 0);
	}

}
