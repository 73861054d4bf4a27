/*
 * Sends a service result on as a broadcast. When built with the flag set, onReceiveResult
 * rebroadcasts the result code under the RECEIVING_ACTIVE_CIRCLE_FINISHED action, and
 * BProjectMainAppReceiver turns that into a refresh request only for code 1.
 */
package com.miritec.android.samsung.watch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

public class BProjectResultReceiver extends ResultReceiver {

	private static final String TAG = BProjectResultReceiver.class.getSimpleName();
	
	private Context context = null;
	/**
	 * When this is false, results are still received and logged but nothing is broadcast.
	 */
	private boolean notifyCircleFinished = false;
	
	public BProjectResultReceiver(Handler handler, Context context, boolean isNeedToPassParamsToWather) {
		super(handler);
		this.context = context;
		this.notifyCircleFinished = isNeedToPassParamsToWather;
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		Log.i(TAG, "onReceiveResult");
		if (this.notifyCircleFinished) {
			Intent intent = new Intent(context.getPackageName() + ".sap.RECEIVING_ACTIVE_CIRCLE_FINISHED");
			intent.putExtra("com.miritec.service.EXTRA_WATCH_RESULT_CODE", resultCode);
			context.sendBroadcast(intent);
		}
	}

}
