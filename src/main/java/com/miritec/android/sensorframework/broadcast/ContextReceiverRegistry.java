/*
 * Registers and unregisters broadcast receivers on the application context for ReceiverRegistry
 * users such as ActivitySensor.
 */
package com.miritec.android.sensorframework.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class ContextReceiverRegistry
        implements ReceiverRegistry
{
    private final Context context;

    public ContextReceiverRegistry(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver)
    {
        try
        {
            // Makes unregistering idempotent, so ActivitySensor can call it from both stopUpdates
            // and release.
            context.unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException iae)
        {
            // ignore this exception, occurs if receiver already unregistered
        }
    }
}
