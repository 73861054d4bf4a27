/*
 * The base fragment activity hands this connection to bindService in onStart and to unbindService
 * in onStop. Both callbacks are empty, so nothing is read from the binder.
 */
package com.miritec.android.ui.base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ActivityServiceConnection implements ServiceConnection {
    final BaseLife360FragmentActivity activity;

    ActivityServiceConnection(BaseLife360FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
