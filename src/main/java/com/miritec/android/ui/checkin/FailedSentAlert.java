/*
 * Tells the user that a check-in or panic alert could not be sent and offers a cancel button and a
 * try-again button, each with its own listener. createIntent packs the circle id and status type
 * under the same keys that SendingAlert reads.
 */
package com.miritec.android.ui.checkin;

import com.belroria.android.friendlocator.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.miritec.BaseActivity;

public class FailedSentAlert extends BaseActivity {


	@Override
	protected void onCreate(Bundle icicle) {
		super.createWithLayout(icicle, R.layout.failed_sent_alert);

		TextView message = (TextView) findViewById(R.id.message);

        OnClickListener cancelListener = new FailedCancelListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(cancelListener);

        OnClickListener retryListener = new FailedRetryListener(this);
        findViewById(R.id.try_again_btn).setOnClickListener(retryListener);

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
	 * statusType uses the key that SendingAlert reads, where 2 means a panic and any other value
	 * means a check-in.
	 */
	public static Intent createIntent(Context context, String circleId, int statusType) {
        Intent intent = new Intent(context, FailedSentAlert.class);
        intent.putExtra("com.life369.ui.STATUS_TYPE", statusType);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
		return intent;
	}
}
