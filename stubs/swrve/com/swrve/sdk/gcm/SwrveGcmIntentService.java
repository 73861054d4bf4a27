// Stand-in for com.swrve.sdk.gcm.SwrveGcmIntentService: takes a Swrve push and hands its extras to the registered push listener.
package com.swrve.sdk.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.swrve.sdk.al;

public class SwrveGcmIntentService extends IntentService {

    public SwrveGcmIntentService() {
        super("SwrveGcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        c_2 listener = al.a().d();
        if (extras != null && listener != null) {
            listener.a(extras);
        }
    }
}
