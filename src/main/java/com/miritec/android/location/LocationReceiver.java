package com.miritec.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.location.controllers.EventController;

/**
 * Dummy receiver that just provides an entry point into the {@link EventController}
 */
public class LocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent svc = new Intent(context, EventController.class);
		svc.setAction(intent.getAction());
		if (intent.getExtras() != null) svc.putExtras(intent.getExtras());
		context.startService(svc);
        
	}
}
