/*
 * Every broadcast this receiver gets, whatever its action, makes IssuesService re-send the
 * location provider status.
 */
package com.miritec.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationProvidersChangedReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent) {
        IssuesService.requestProvidersStatus(context);
    }

}
