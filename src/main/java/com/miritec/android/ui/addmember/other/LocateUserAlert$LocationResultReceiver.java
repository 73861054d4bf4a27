/*
 * Lets a waiting thread block until a located-or-failed result arrives or the wait is cancelled.
 * Only the first result is recorded.
 */
package com.miritec.android.ui.addmember.other;

import android.os.Bundle;
import android.os.ResultReceiver;

public class LocateUserAlert$LocationResultReceiver extends ResultReceiver {
	final LocateUserAlert alert;

	volatile boolean received = false;
	volatile boolean locatingFailed = false;
	volatile boolean cancelled = false;

	public LocateUserAlert$LocationResultReceiver(LocateUserAlert alert) {
		// With no handler, results are delivered on the sending thread instead of being posted to
		// a looper.
		super(null);
		this.alert = alert;
	}

	@Override
	protected synchronized void onReceiveResult(int resultCode, Bundle resultData) {
	    if (!received) {
	        received = true;
	        locatingFailed = resultData.getBoolean("com.miritec.android.services.EXTRA_LOCATING_FAILED", false);
	        notifyAll();
	    }
	}

	public synchronized boolean awaitLocatingFailed() {
	    if (!received) {
	        try {
	            wait();
	        } catch (InterruptedException e) {
	            Thread.currentThread().interrupt();
	            // An interrupted wait is reported as a failed locate, and the thread's interrupt
	            // flag is restored.
	            return true;
	        }
	    }
	    return locatingFailed;
	}
	
	public synchronized void cancel() {
	    cancelled = true;
	    received = true;
	    notifyAll();
	}
}
