package com.miritec.android.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.services.SmsSenderService;

public class SmsResultReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
		// Only a non-OK result code is handed back. A successful send needs no follow-up.
		case Activity.RESULT_OK:
		    break;
		default:
			// On failure hand the message back to the sender service to retry with another send method
			intent.setClass(context, SmsSenderService.class);
			intent.putExtra("com.miritec.android.services.SMS_SEND_METHOD", 2);
			context.startService(intent);
		    break;			
		}
	}
}
