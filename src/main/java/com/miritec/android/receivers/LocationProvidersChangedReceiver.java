/*
 * Reports the current location provider status to the issues service on every broadcast, without
 * looking at the intent's action or extras.
 */
package com.miritec.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.services.IssuesService;

public class LocationProvidersChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IssuesService.sendProvidersStatus(context);
    }
}
