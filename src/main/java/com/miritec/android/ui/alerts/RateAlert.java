/*
 * Asks the user to rate the app and wires the no and rate buttons to their listeners. It logs an
 * event each time the screen resumes and hands control to AppRater whenever the screen stops.
 */
package com.miritec.android.ui.alerts;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;

import com.miritec.android.utils.Analytics;
import com.miritec.AppRater;
import com.miritec.BaseActivity;

public class RateAlert extends BaseActivity {

	@Override
	protected void onCreate(Bundle icicle) {
        super.createWithLayout(icicle, R.layout.rate_alert);

        findViewById(R.id.bt_no).setOnClickListener(new RateNoListener(this));
        findViewById(R.id.bt_rate).setOnClickListener(new RateYesListener(this));

    }

	@Override
	protected void onResume() {
		super.onResume();
        // Runs on every resume, so each return to the screen counts as another show.
        Analytics.track("apprater-show");

	}

	@Override
	protected void onStop() {
		super.onStop();
		AppRater.handleStop(this);

	}
}
