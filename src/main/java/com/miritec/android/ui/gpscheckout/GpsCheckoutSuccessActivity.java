/*
 * Shows the checkout success screen and sends taps on its continue button to a
 * GpsCheckoutClickListener.
 */
package com.miritec.android.ui.gpscheckout;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;

import com.miritec.BaseTaskActivity;

public class GpsCheckoutSuccessActivity extends BaseTaskActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState, R.layout.checkout_success_screen);

		findViewById(R.id.continue_btn).setOnClickListener(new GpsCheckoutClickListener(this));
	}

}
