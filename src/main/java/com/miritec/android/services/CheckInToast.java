package com.miritec.android.services;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the check-in result as a short toast; posted to the main thread.
 */
class CheckInToast implements Runnable {

    private final Context context;
    private final String message;

    CheckInToast(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
