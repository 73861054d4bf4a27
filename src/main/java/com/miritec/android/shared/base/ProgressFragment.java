/*
 * Frameless dialog fragment that shows only an indeterminate progress spinner. newInstance stores
 * the closeOnTouchOutside flag in the arguments, and onCreate reads it back to choose one of two
 * dialog styles. A cancel listener, set on the main thread, is notified when the dialog is
 * cancelled.
 */
package com.miritec.android.shared.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.utils360.error_handling.Preconditions;

public class ProgressFragment extends DialogFragment
{

	/**
	 * Argument key. Arguments survive recreation, so the chosen style is kept after a
	 * configuration change.
	 */
	public static final String CLOSE_ON_TOUCH = "ProgressFragment.CLOSE_ON_TOUCH";
	public interface CancelListener
	{
		public void dialogCancelled();
	}

	private CancelListener mCancelListener;
	private boolean mCloseOnTouchOutside;

	public static ProgressFragment newInstance(boolean closeOnTouchOutside)
	{
		Bundle args = new Bundle();
		args.putBoolean(CLOSE_ON_TOUCH, closeOnTouchOutside);
		ProgressFragment f = new ProgressFragment();
		f.setArguments(args);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// An instance built without newInstance has no arguments and uses the style that does not
		// close on an outside touch.
		if (args != null)
			mCloseOnTouchOutside = args.getBoolean(CLOSE_ON_TOUCH, false);
		else
			mCloseOnTouchOutside = false;
		if (!mCloseOnTouchOutside) {
			setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GrapeProgressDialog);
		} else {
			setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GrapeProgressDialogCloseOnTouchOutside);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ProgressBar progressIndicator = new ProgressBar(getActivity());
		progressIndicator.setIndeterminate(true);
		return progressIndicator;
	}

	public void setCancelListener(CancelListener cancelListener)
	{
		// Fails unless called on the main thread with a non-null listener; it also makes the
		// dialog cancelable.
		Preconditions.assertTrue(AppUtils.isMainThread());
		Preconditions.assertNotNull(cancelListener);
		mCancelListener = cancelListener;
		setCancelable(true);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		// No listener is called if setCancelListener was never called.
		if(mCancelListener != null)
		{
			mCancelListener.dialogCancelled();
		}
	}
}
