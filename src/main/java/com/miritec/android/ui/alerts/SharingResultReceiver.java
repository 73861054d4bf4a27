/*
 * Turns the result of a location-sharing request into a long toast shown on the owner's dialog.
 * Result code 1 shows the success text. Any other code shows the message carried in the result
 * bundle, or a generic server-failure text when the bundle has none.
 */
package com.miritec.android.ui.alerts;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;

class SharingResultReceiver extends ResultReceiver {
    final SharingRequestHolder owner;

    SharingResultReceiver(SharingRequestHolder dialog, Handler handler) {
        // The handler passed here decides which thread onReceiveResult runs on, as ResultReceiver
        // defines.
        super(handler);
        this.owner = dialog;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        boolean requestSuccessful = false;

        String message = null;
        if (resultCode == 1) {
            requestSuccessful = true;
        }

        if (requestSuccessful) {
            message = this.owner.dialog.getString(R.string.you_are_now_sharing_your_location);
        } else {
            // Failure text comes from the sender's bundle. When that key is absent, the
            // server_fail string is shown instead.
            message = resultData.getString(".CustomIntent.EXTRA_MESSAGE");
            if (message == null) {
                message = this.owner.dialog.getString(R.string.server_fail);
            }
        }

        Toast.makeText(this.owner.dialog, message, Toast.LENGTH_LONG).show();
    }

}
