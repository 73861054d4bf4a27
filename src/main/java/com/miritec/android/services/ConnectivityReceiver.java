/*
 * Keeps the service's online flag current on each connectivity broadcast and resyncs only on the
 * edge from offline to online.
 */
package com.miritec.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.utils.KeyboardUtils;

/**
 * Tracks the network state; coming back online resubscribes and syncs.
 */
class ConnectivityReceiver extends BroadcastReceiver {

    private final MessagingService service;

    ConnectivityReceiver(MessagingService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean wasOnline = service.online;
        service.online = KeyboardUtils.isConnected(service);
        // Staying online or going offline does nothing, so repeated online broadcasts resync once.
        if (!wasOnline && service.online) {
            service.resync();
        }
    }
}
