package com.selrator.sensors.request;

import android.content.BroadcastReceiver;

import com.selrator.error.ErrorInfo;

/**
 * Broadcast receiver that can also be told of errors in the request it serves.
 */
abstract public class ActivityTransitionReceiver extends BroadcastReceiver {

    /**
     * Called when an error is reported for this receiver.
     *
     * @param errorInfo Error Information
     */
    public abstract void onError(ErrorInfo errorInfo);
}
