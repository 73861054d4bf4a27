/*
 * A settings preference that opens its dialog through DialogPreference and logs a "settings-about"
 * analytics event each time that dialog is shown.
 */
package com.miritec.android.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.miritec.android.utils.Analytics;

public class AboutDialog extends DialogPreference {
	public AboutDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		Analytics.trackEvent("settings-about");
	}
}
