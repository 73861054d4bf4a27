package com.miritec.android.sensorframework.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * An interface to abstract away broadcast intent registration and unregistration.
 */
public interface ReceiverRegistry
{
    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);
    void unregisterReceiver(BroadcastReceiver receiver);
}
