package com.miritec.android.ui.checkin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.miritec.BaseActivity;
import com.miritec.FailedCancelListener;
import com.miritec.FailedRetryListener;
import com.miritec.IdRes;
import com.miritec.LayoutRes;

/**
 * Shown when sending fails; offers cancel and retry.
 */
public class FailedSentAlert extends BaseActivity {


	@Override
	protected void onCreate(Bundle icicle) {
		super.createWithLayout(icicle, LayoutRes.failed_sent_alert);

		TextView message = (TextView) findViewById(IdRes.message);

        OnClickListener cancelListener = new FailedCancelListener(this);
        findViewById(IdRes.cancel_btn).setOnClickListener(cancelListener);

        OnClickListener retryListener = new FailedRetryListener(this);
        findViewById(IdRes.try_again_btn).setOnClickListener(retryListener);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Keys must match those SendingAlert reads, where status type 2 means panic and 1 a check-in.
	 */
	public static Intent createIntent(Context context, String circleId, int statusType) {
        Intent intent = new Intent(context, FailedSentAlert.class);
        intent.putExtra("com.life369.ui.STATUS_TYPE", statusType);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
		return intent;
	}
}
