/*
 * On a connectivity change broadcast, uploads unsubmitted trips from the application path when a
 * network is available, then logs the network state. Other actions are ignored, and any exception
 * is logged rather than thrown from onReceive.
 */
package com.selrator.coreEngine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.storage.TripManager;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			// Calling equalsIgnoreCase on the constant avoids a null-pointer exception when the
			// intent has no action.
			if ("android.net.conn.CONNECTIVITY_CHANGE".equalsIgnoreCase(intent.getAction())) {
				String info;
				if (EngineUtils.isNetworkAvailable(context)) {
					TripManager.uploadUnSubmittedTrips(context, DataStore.getApplicationPath(context));
					info = "Network available";
				} else {
					info = "Network unavailable";
				}
				CoreLogger.logEntry(true, "OSBR", "onReceive", info);
			}
		} catch (Exception e) {
			CoreLogger.logEntry(true, "OSBR", "onReceive",
					"Exception: " + e.getLocalizedMessage());
		}
	}
}
