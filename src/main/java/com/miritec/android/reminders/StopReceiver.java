/*
 * Any result sent to it, whatever its code or data, removes ReminderIntroActivity's shared
 * stopCallback from the owner's coachMarkManager, delivered through the handler passed in.
 */
package com.miritec.android.reminders;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class StopReceiver extends ResultReceiver {

    final ReminderIntroCoachMarkHost owner;

    StopReceiver(ReminderIntroCoachMarkHost owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        owner.coachMarkManager.remove(ReminderIntroActivity.stopCallback);
    }
}
