package com.miritec.android.ui.alerts;

import android.os.Bundle;

import com.miritec.Analytics;
import com.miritec.AppRater;
import com.miritec.BaseActivity;
import com.miritec.IdRes;
import com.miritec.LayoutRes;
import com.miritec.RateNoListener;
import com.miritec.RateYesListener;

/**
 * Asks the user to rate the app, with separate No and Rate handlers.
 */
public class RateAlert extends BaseActivity {

	@Override
	protected void onCreate(Bundle icicle) {
        super.createWithLayout(icicle, LayoutRes.rate_alert);

        findViewById(IdRes.bt_no).setOnClickListener(new RateNoListener(this));
        findViewById(IdRes.bt_rate).setOnClickListener(new RateYesListener(this));

    }

	@Override
	protected void onResume() {
		super.onResume();
        // Tracked in onResume, so each return to the foreground counts as another show.
        Analytics.track("apprater-show");

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, whichever button was used.
		AppRater.handleStop(this);

	}
}
