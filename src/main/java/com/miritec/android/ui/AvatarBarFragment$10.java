/*
 * Shows a long toast with the outcome of a location-sharing request. Result code 1 shows the
 * sharing-on text; any other code shows the message carried in the result bundle, or a generic
 * server failure string when there is none. Results run on the handler passed to the constructor.
 */
package com.miritec.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;

class AvatarBarFragment$10 extends ResultReceiver {

    final AvatarBarFragment fragment;

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        String message;
        if (resultCode == 1) {
            message = fragment.mActivity.getString(R.string.location_sharing_on_toast);
        } else {
            message = resultData.getString(".CustomIntent.EXTRA_MESSAGE");
            if (message == null)
                message = fragment.mActivity.getString(R.string.server_fail);
        }
        Toast.makeText(fragment.mActivity, message, 1).show();
    }

    AvatarBarFragment$10(AvatarBarFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }
}
