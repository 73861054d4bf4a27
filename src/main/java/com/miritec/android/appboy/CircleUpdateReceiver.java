package com.miritec.android.appboy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AttributeUpdaterService for the circle and place update broadcasts; hands each one
 * back to the service as an update job with the broadcast's own action.
 */
public class CircleUpdateReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null && intent.getAction() != null)
        {
            AttributeUpdaterService.enqueueCircleUpdateJob(context, intent.getAction());
        }
    }
}
