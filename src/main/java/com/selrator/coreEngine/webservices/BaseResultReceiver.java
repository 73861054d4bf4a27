package com.selrator.coreEngine.webservices;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver which can be used to receive data from a service.
 */
public class BaseResultReceiver extends ResultReceiver {

    public BaseResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Empty default, so subclasses can always call super before their own handling.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }
}
