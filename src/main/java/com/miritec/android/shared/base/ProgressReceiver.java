/*
 * ResultReceiver that starts a progress indication on one UI target when it is constructed and
 * ends it when any result arrives. The three targets are a button made unclickable, a
 * ProgressDialog that is shown, and a ProgressBar made visible. Each constructor fills only its
 * own weak reference, and finished() restores whichever target is still reachable. new Handler()
 * binds delivery to the constructing thread's Looper, so construct it on a thread that has one,
 * normally the main thread, because results touch views.
 */
package com.miritec.android.shared.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.belroria.android.friendlocator.R;

import java.lang.ref.WeakReference;

public class ProgressReceiver extends ResultReceiver
{

	/**
	 * Weak references keep the receiver from holding views alive; if a target has been collected,
	 * finished() does nothing for it.
	 */
	private WeakReference<CompoundButton> mCompoundButton;
	private WeakReference<ProgressDialog> mProgressDialog;
	private WeakReference<ProgressBar> mProgressBar;


	public ProgressReceiver(CompoundButton button)
	{
		super(new Handler());
		button.setClickable(false);
		mCompoundButton = new WeakReference<CompoundButton>(button);
	}


	public ProgressReceiver(Context context, String message, boolean cancelable)
	{
		super(new Handler());
		ProgressDialog dialog = createProgressDialog(context, message, cancelable);
		dialog.show();
		mProgressDialog = new WeakReference<ProgressDialog>(dialog);
	}


	public ProgressReceiver(ProgressBar progressBar)
	{
		super(new Handler());
		progressBar.setVisibility(View.VISIBLE);
		mProgressBar = new WeakReference<ProgressBar>(progressBar);
	}


	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		// Every result code and payload ends the progress in the same way.
		finished();
	}


	protected void finished()
	{
		CompoundButton cb = null;
		if(mCompoundButton != null)
		{
			cb = mCompoundButton.get();
		}
		ProgressDialog dialog = null;
		if(mProgressDialog != null)
		{
			dialog = mProgressDialog.get();
		}
		ProgressBar progressBar = null;
		if(mProgressBar != null)
		{
			progressBar = mProgressBar.get();
		}
		// Only one reference is ever set per instance, so the else-if chain restores exactly that
		// target.
		if(cb != null)
		{
			cb.setClickable(true);
		}
		else if(dialog != null)
		{
			dialog.dismiss();
		}
		else if(progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
	}


	private ProgressDialog createProgressDialog(Context context, String message, boolean cancelable)
	{
		ProgressDialog d = new ProgressDialog(context);
		// A null or empty message falls back to the wait_txt string.
		d.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.wait_txt) : message);
		d.setCancelable(cancelable);
		// Outside taps never dismiss the dialog, even when it is cancelable; only back can cancel
		// it.
		d.setCanceledOnTouchOutside(false);

		return d;
	}

}
