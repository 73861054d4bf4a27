package com.miritec.android.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows, on the main thread, the error text that a background service posts in msg.obj.
 */
class ServiceHandler extends Handler {

    private final Context context;

    ServiceHandler(Context context) {
        super(Looper.getMainLooper());
        this.context = context.getApplicationContext();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
            Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    }
}
