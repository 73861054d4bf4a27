/*
 * Shows a sending animation while a check-in or panic alert is sent for one circle. The status
 * type in the intent picks the layout, and on the first start of a newly created screen it also
 * picks whether PanicService or CheckInService is started. A ChatStatusReceiver listens for
 * chat-update and message-sent or message-failed broadcasts from onStart to onStop. The logo's
 * frame animation runs over the same span.
 */
package com.miritec.android.ui.checkin;

import com.belroria.android.friendlocator.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.miritec.android.utils.Analytics;
import com.miritec.android.services.CheckInService;
import com.miritec.android.services.PanicService;

public class SendingAlert extends Activity {

	/**
	 * Non-null only while it is registered: onStart registers it when null, and onStop unregisters
	 * it and clears it.
	 */
	private ChatStatusReceiver statusReceiver;
	private String circleId;
	/**
	 * True only for a screen created without saved state that has not yet started, and cleared on
	 * that first start.
	 */
	private boolean sendPending;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// A recreated screen (for example after rotation) has already sent its alert.
		sendPending = icicle == null;

        circleId = getIntent().getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");

        // status type 2 is a panic, 1 (default) a check-in
        int type = getIntent().getIntExtra("com.life369.ui.STATUS_TYPE", 1);
        if (2 == type) {
            setContentView(R.layout.sending_panic);
		}
        else {
            setContentView(R.layout.sending_checkin);
            // Only the check-in layout drops the window animations and slides down, while the
            // panic layout keeps the defaults.
            getWindow().setWindowAnimations(0);
            overridePendingTransition(R.anim.slide_down, R.anim.slide_down);
        }

        OnClickListener cancel = new SendingCancelListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(cancel);

	}

	@Override
	protected void onStart() {
		super.onStart();

        // The logo's background must be an AnimationDrawable in both layouts, or this cast throws.
        AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.animatedLogo)).getBackground();
        frameAnimation.start();

		if (statusReceiver == null) {
			statusReceiver = new ChatStatusReceiver(this, null);
			IntentFilter intentFilter = new IntentFilter(getPackageName() + ".CHAT_UPDATE");
			intentFilter.addAction(getPackageName() + "com.miritec.service.MESSAGE_FAILED");
			intentFilter.addAction(getPackageName() + "com.miritec.service.MESSAGE_SENT");
			registerReceiver(statusReceiver, intentFilter);
		}

        // The service is started only on the first start of a newly created screen.
        if (!sendPending) {
            return;
        }
        // Cleared before the service is started, so a later start of the same instance sends
        // nothing more.
        sendPending = false;
        int statusType = getIntent().getIntExtra("com.life369.ui.STATUS_TYPE", 1);
        if (2 == statusType) {
		    startService(PanicService.createIntent(this, circleId));
            Analytics.track("panic-update-location");
        }
        else {
            startService(CheckInService.createIntent(this, circleId));
            Analytics.track("checkin-update-location");
        }
        
    }

	@Override
	protected void onStop() {
		super.onStop();

		AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.animatedLogo)).getBackground();
        frameAnimation.stop();

		// Pairs with the registration in onStart, and clearing the field makes the next onStart
		// register a new receiver.
		unregisterReceiver(statusReceiver);
		statusReceiver = null;
	}


    public static Intent createIntent(Context context, String circleId, int statusType) {
        Intent intent = new Intent(context, SendingAlert.class);
        intent.putExtra("com.life369.ui.STATUS_TYPE", statusType);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        return intent;
    }

}
