/*
 * Once the result arrives on the given handler's thread, this shows a notification for the stored
 * place, but only while the stored circle still contains that place. The notification's intent is
 * built for the manager's circle and extra. The result code and data are not read.
 */
package com.miritec.android.safetymap.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.ui.notification_center.NotificationCenterActivity;

class GeofenceHelper$2 extends ResultReceiver
{
	final GeofenceManager geofenceManager;
	final String placeId;
	final String tag;
	
	GeofenceHelper$2(GeofenceManager geofenceManager, Handler handler, String placeId, String tag) {
		super(handler);
		this.geofenceManager = geofenceManager;
		this.placeId = placeId;
		this.tag = tag;
	}
	
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// A null circle from the store short-circuits the ternary to null, so a missing circle
		// suppresses the notification instead of throwing.
		Circle circle = CircleStore.getInstance(geofenceManager.context).getCircle(geofenceManager.circleId);
		// Only notify if the place still exists in the circle
		if((circle != null ? circle.getPlace(placeId) : null) != null) {
			geofenceManager.showNotification(placeId, tag, NotificationCenterActivity.createIntent(geofenceManager.context, geofenceManager.circleId, geofenceManager.extra));
		}
	}
}
