/*
 * Runs a visible countdown before a check-in is sent: the countdown text fades out once a second,
 * and the screen also holds the vibrator service and a cancel button. The fade animation's
 * listener and the cancel listener reach this screen's state through the static accessors. They
 * step the counter with decrementCountdown and read the circle id that createIntent put in the
 * intent. In airplane mode the failure alert is started instead.
 */
package com.miritec.android.ui.checkin;

import com.belroria.android.friendlocator.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.miritec.BaseActivity;

public class CountingAlert extends BaseActivity {

	/**
	 * Starts at 11 and is set to 11 again in initViews. decrementCountdown lowers it before
	 * returning, so the first call gives 10.
	 */
	private int countdown = 11;
	private Vibrator vibrator = null;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
    private TextView countdownText = null;
    private String circleId;

	public static AlphaAnimation getFadeAnimation(CountingAlert alert) {
		return alert.fadeAnimation;
	}

	public static TextView getCountdownText(CountingAlert alert) {
		return alert.countdownText;
	}

	public static String getCircleId(CountingAlert alert) {
		return alert.circleId;
	}

	public static int decrementCountdown(CountingAlert alert) {
		return --alert.countdown;
	}

	public static int getCountdown(CountingAlert alert) {
		return alert.countdown;
	}

	public static Vibrator getVibrator(CountingAlert alert) {
		return alert.vibrator;
	}

	@Override
	protected void onCreate(Bundle icicle) {

		// In airplane mode go straight to the failure alert
		if (Settings.System.getInt(
				getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
			startActivity(buildIntent(FailedSentAlert.class));
			finish();
		}


		super.createWithLayout(icicle, R.layout.counting_alert);
        circleId = getIntent().getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");

		// Clears the window animations and uses slide_down for both sides of this transition.
		getWindow().setWindowAnimations(0);
		overridePendingTransition(R.anim.slide_down, R.anim.slide_down);

		initViews();
	}

	private void initViews() {

		View cancelBtn = findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new CountingCancelListener(this));

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        countdownText = (TextView) findViewById(R.id.txt_countdown);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());

        fadeAnimation.setRepeatMode(Animation.INFINITE);
        // A repeat count of 9 plays the fade 10 times in all, and at 1000 ms each that is about 10
        // seconds.
        fadeAnimation.setRepeatCount(9);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setAnimationListener(new CountdownAnimationListener(this));

        countdownText.setAnimation(fadeAnimation);
        countdown = 11;
        fadeAnimation.startNow();

	}

	/**
	 * Builds the intent that launches this screen, with the circle id under the key that onCreate
	 * reads back.
	 */
	public static Intent createIntent(Context context, String circleId) {
		Intent intent = new Intent(context, CountingAlert.class);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
		return intent;
	}
}
