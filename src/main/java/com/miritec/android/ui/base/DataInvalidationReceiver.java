/*
 * Forwards every broadcast it receives to its fragment's invalidateData. BaseFragment registers it
 * for the actions its subclass lists.
 */
package com.miritec.android.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DataInvalidationReceiver extends BroadcastReceiver {
    final BaseFragment fragment;

    DataInvalidationReceiver(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.invalidateData(intent);
    }
}
