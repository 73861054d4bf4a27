package com.miritec.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;

/**
 * Enables WifiConnectionReceiver and forwards a scan results broadcast to it.
 */
public class WifiScanReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {

        String msg = "got " + intent;
        
        // enable the receiver to get notified of scan results
        AndroidUtils.setReceiverEnabled(context, WifiConnectionReceiver.class, true);
        
        // force a scan result update to trigger WifiConnectionReceiver
        Intent scanResultIntent = SharedIntents.getAppIntent(context, ".location.SCAN_RESULTS");
        // Setting the class delivers this broadcast only to WifiConnectionReceiver, which
        // WifiScanReceiver has just enabled.
        scanResultIntent.setClass(context, WifiConnectionReceiver.class);
        context.sendBroadcast(scanResultIntent);

    }
}
