/*
 * Routes transition updates to a BroadcastReceiver class. The PendingIntent names that receiver's
 * class explicitly, so the platform creates a new instance of that class for each broadcast. The
 * instance passed in is used only for its class and for reporting errors.
 */
package com.selrator.sensors.transition;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.error.ErrorInfo;
import com.selrator.sensors.request.ActivityTransitionReceiver;
import com.google.android.gms.location.ActivityTransitionRequest;

public class ReceiverTransitionManager extends BaseTransitionManager {
    private ActivityTransitionReceiver receiver;


    public ReceiverTransitionManager(Context context, ActivityTransitionRequest request, ActivityTransitionReceiver transitionReceiver) {
        super(context, request);
        this.receiver = transitionReceiver;
    }

    @Override
    protected PendingIntent createPendingIntent(Context context) {
        // A null receiver throws here. connect catches the exception and passes it to onError,
        // which then only logs because the receiver is null.
        if (receiver == null) {
            throw new IllegalArgumentException("SensorBroadcastReceiver instance is NULL");
        }
        return PendingIntent.getBroadcast(context, 4444, new Intent(context, receiver.getClass()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

    }

    public void startTransitionUpdates() {
        CoreLogger.logDetail("TB_MGR", "connect");
        super.connect();
    }

    @Override
    protected void onError(ErrorInfo errorInfo) {
        if (receiver != null)
            receiver.onError(errorInfo);
        else
            CoreLogger.logTagged("TB_MGR", "onError - " + errorInfo.getCode(), "SensorBroadcastReceiver instance is null");

    }

    public void stopTransitionUpdates() {
        CoreLogger.logDetail("TB_MGR", "disconnect");
        super.disconnect();
    }


}
