/*
 * Confirms logout in a preference dialog. Opening it logs an analytics event, and pressing the
 * positive button passes "logout" to the change listener and logs a second event.
 */
package com.miritec.android.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;

import com.miritec.android.utils.Analytics;

public class LogoutDialog extends BaseDialogPreference  {

	public LogoutDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogIcon(null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Clicked ok
		if (which == DialogInterface.BUTTON_POSITIVE) {
			callChangeListener("logout");
			Analytics.track("settings-logoutok");
		}
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		Analytics.track("settings-logout");
	}

}
