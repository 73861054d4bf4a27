/*
 * ResultReceiver that puts one widget into a busy state when constructed and ends that state when
 * any result arrives. Each constructor picks one widget: it disables a button, shows a progress
 * dialog, or shows a progress bar. finished() reverses whichever one was set. The widgets are held
 * through weak references, so the receiver does not keep views alive, and a collected widget is
 * simply left alone.
 */
package com.miritec.android.ui.base;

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

public class ProgressReceiver extends ResultReceiver {

	private WeakReference<CompoundButton> mCompoundButton;
	private WeakReference<ProgressDialog> mProgressDialog;
	private WeakReference<ProgressBar> mProgressBar;

	public ProgressReceiver(CompoundButton compoundButton) {
		// new Handler() binds to the constructing thread's Looper, so results are delivered on
		// that thread, and it must have a Looper.
		super(new Handler());
		compoundButton.setEnabled(false);
		mCompoundButton = new WeakReference<CompoundButton>(compoundButton);
	}

	public ProgressReceiver(Context context, String message, boolean cancelable) {
		super(new Handler());
		ProgressDialog dialog = createProgressDialog(context, message, cancelable);
		dialog.show();
		mProgressDialog = new WeakReference<ProgressDialog> (dialog);
	}

	public ProgressReceiver(ProgressBar progressBar) {
		super(new Handler());
		progressBar.setVisibility(View.VISIBLE);
		mProgressBar = new WeakReference<ProgressBar> (progressBar);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// The result code and data are ignored. Any result ends the busy state.
		finished();
	}

	protected void finished() {
		CompoundButton compoundButton = null;
		ProgressDialog progressDialog = null;
		ProgressBar progressBar = null;

		if (mCompoundButton != null)
			compoundButton = mCompoundButton.get();
		if (mProgressDialog != null)
			progressDialog = mProgressDialog.get();
		if (mProgressBar != null)
			progressBar = mProgressBar.get();

		// Each constructor sets only one reference, so at most one branch applies.
		if (compoundButton != null) compoundButton.setEnabled(true);
		else if (progressDialog != null) progressDialog.dismiss();
		else if (progressBar != null) progressBar.setVisibility(View.GONE);
	}

	private ProgressDialog createProgressDialog(Context context, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		// An empty or null message falls back to the wait_txt string.
		dialog.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.wait_txt) : message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
