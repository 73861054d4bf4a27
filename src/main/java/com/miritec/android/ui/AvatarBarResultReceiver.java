/*
 * Shows a long toast for a result sent back from another component. Code 1 shows the
 * location-sharing-on text. Any other code shows the message carried in the result bundle, and
 * falls back to the server-failure string when the bundle holds no message.
 */
package com.miritec.android.ui;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.miritec.AvatarBar;

public class AvatarBarResultReceiver extends ResultReceiver {
	final AvatarBar avatarBar;
	public AvatarBarResultReceiver(AvatarBar avatarbar, Handler handler) {
		super(handler);
		this.avatarBar = avatarbar;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		String msg;
        if (resultCode == 1) {
        	msg = AvatarBar.getContext(avatarBar).getString(R.string.location_sharing_on_toast);
        } else {
        	msg = resultData.getString(".CustomIntent.EXTRA_MESSAGE");
		    if (msg==null) {
			    msg = AvatarBar.getContext(avatarBar).getString(R.string.server_fail);
		    }
        }
	    Toast.makeText(AvatarBar.getContext(avatarBar), msg, Toast.LENGTH_LONG).show();
	}
}
