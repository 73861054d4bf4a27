package com.miritec;

import android.app.Activity;
import android.widget.TextView;

import com.miritec.android.data.ChatMessage;

/**
 * Posted after an address lookup for a message was started: shows the message's address as it
 * now stands, one part a line.
 */
public class AddressRefreshRunnable implements Runnable {

    private final Activity activity;
    private final TextView addressView;
    private final ChatMessage message;

    public AddressRefreshRunnable(Activity activity, TextView addressView, ChatMessage message) {
        this.activity = activity;
        this.addressView = addressView;
        this.message = message;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            addressView.setText(message.getAddress("\n"));
        }
    }
}
