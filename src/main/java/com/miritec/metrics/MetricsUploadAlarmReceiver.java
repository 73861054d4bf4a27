/*
 * Receives the upload alarm set by MetricsService and starts that service with the send-metrics
 * action, limited to this package; onStartCommand treats it as an upload check.
 */
package com.miritec.metrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MetricsUploadAlarmReceiver extends BroadcastReceiver
{
	@Override public void onReceive(Context context, Intent intent)
	{
		Log.d("MxUploadAlarmReceiver", "starting Metrics service " + intent.getAction());
		context.startService(new Intent(context.getPackageName() + ".CustomIntent.ACTION_SEND_METRICS").setPackage(context.getPackageName()));
	}
}
