package com.gallevo.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.detection.ServiceStarter;
import com.gallevo.sdk.services.GallevoService;
import com.gallevo.sdk.utilities.Logger;

/**
 * Each broadcast starts GallevoService and then the shared ServiceStarter. A repeated broadcast
 * repeats both calls.
 */
public class WakeupReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.log("Receiver waking up Gallevo service");

    Intent serviceIntent = new Intent(context, GallevoService.class);
    context.startService(serviceIntent);

    ServiceStarter serviceStarter = ServiceStarter.getInstance(context);
    serviceStarter.start(context);
  }
}
