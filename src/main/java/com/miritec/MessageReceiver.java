package com.miritec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.ui.QuickNoteActivity;

/**
 * Hears the messaging service's completion broadcast for a quick note being sent and closes the
 * quick-note screen, whose controls stay disabled after a send.
 */
public class MessageReceiver extends BroadcastReceiver {

    private final QuickNoteActivity activity;
    private final Runnable onComplete;

    public MessageReceiver(QuickNoteActivity activity, Runnable onComplete) {
        this.activity = activity;
        this.onComplete = onComplete;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onComplete != null) {
            onComplete.run();
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
