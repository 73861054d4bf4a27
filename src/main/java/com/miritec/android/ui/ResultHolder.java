/*
 * Keeps one result for a receiver that may be set later, even from another parcel. A holder built
 * with the no-argument constructor stores each result and forwards it at once, or when
 * setTargetReceiver supplies a receiver. Parceling writes only a ResultReceiverReceiver proxy,
 * through which a rebuilt copy's setReceiver hands its receiver back to the original.
 */
package com.miritec.android.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

public class ResultHolder extends ResultReceiver {
	public static final Parcelable.Creator<ResultHolder> CREATOR = new ResultHolderCreator();

	/**
	 * True only for the no-argument constructor; decides whether setReceiver sets the target
	 * directly or goes through the proxy.
	 */
	private final boolean isLocal;
	private ResultReceiver proxyReceiver;
	private ResultReceiver targetReceiver;

	private boolean hasResult;
	private int resultCode;
	private Bundle resultData;

	public ResultHolder() {
		super(null);
		isLocal = true;
		hasResult = false;
	}

	// Keeps the result so a receiver set later still gets it
	@Override
	protected synchronized void onReceiveResult(int resultCode, Bundle resultData) {
		// Only the latest result is kept. This method and setTargetReceiver are synchronized, so a
		// result arriving while the receiver is set is neither lost nor sent twice.
		hasResult = true;
		this.resultCode = resultCode;
		this.resultData = resultData;
		if (targetReceiver != null) {
			targetReceiver.send(this.resultCode, this.resultData);
		}
	}

	// Only a proxy is parceled; it hands receivers back to this instance
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (proxyReceiver == null) {
			// Created once and reused, so every parcel of this holder points at the same proxy.
			proxyReceiver = new ResultReceiverReceiver();
		}

		dest.writeParcelable(proxyReceiver, 0);
	}

	public ResultHolder(Parcel s) {
		super(null);
		isLocal = false;
		proxyReceiver = s.readParcelable(ResultReceiverReceiver.class.getClassLoader());
	}

	public void setReceiver(ResultReceiver receiver) {
		if (isLocal) {
			setTargetReceiver(receiver);
		}
		else {
			// Parceled copy: pass the receiver on to the original holder
			Bundle receiverParam = new Bundle();
			receiverParam.putParcelable("EXTRA_RESULT_RECEIVER", receiver);
			proxyReceiver.send(0, receiverParam);
		}
	}

	private synchronized void setTargetReceiver(ResultReceiver receiver) {
		targetReceiver = receiver;
		if (hasResult == true) {
			targetReceiver.send(resultCode, resultData);
		}
	}

	private class ResultReceiverReceiver extends ResultReceiver {
		public ResultReceiverReceiver() {
			super(null);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			ResultReceiver receiver = resultData.getParcelable("EXTRA_RESULT_RECEIVER");
			setTargetReceiver(receiver);
		}
	}
}
