/*
 * Receives the outcome of a location-sharing change started by
 * MembersActivity.applyLocationSharing, running on the Handler's thread. For result code 2 it
 * shows the returned message, or the server_fail string when there is none, and redraws the member
 * list through the adapter. It ignores other codes.
 */
package com.miritec.android.ui.family;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;


class MembersActivity$3 extends ResultReceiver {
    final MembersActivity activity;

    MembersActivity$3(final MembersActivity activity, Handler handler) {
        super(handler);

        this.activity = activity;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == 2) {
            String message = resultData.getString(".CustomIntent.EXTRA_MESSAGE");
            if (message == null)
                message = activity.getString(R.string.server_fail);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            MembersActivity.getAdapter(activity).notifyDataSetChanged();
        }
    }
}
