/*
 * On each broadcast it rebuilds the member entries of the delete-account confirmation screen
 * through ConfirmDeleteAccountActivity.accessPopulateMembers.
 */
package com.miritec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.miritec.android.ui.settings.ConfirmDeleteAccountActivity;

/**
 * Rebuilds the member entries when the family settings changed; with a handler, on its thread.
 */
public class FamilyUpdateReceiver extends BroadcastReceiver {

    private final ConfirmDeleteAccountActivity activity;
    private final Handler handler;

    public FamilyUpdateReceiver(ConfirmDeleteAccountActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                ConfirmDeleteAccountActivity.accessPopulateMembers(activity);
            }
        };
        // With a handler the rebuild is posted to that handler's thread and runs after onReceive
        // returns; without one it runs at once, inside onReceive on the receiver's thread.
        if (handler != null) {
            handler.post(refresh);
        } else {
            refresh.run();
        }
    }
}
