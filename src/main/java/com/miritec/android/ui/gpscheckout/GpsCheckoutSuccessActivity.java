package com.miritec.android.ui.gpscheckout;

import android.os.Bundle;

import com.miritec.GpsCheckoutClickListener;
import com.miritec.IdRes;
import com.miritec.LayoutRes;
import com.miritec.BaseTaskActivity;

/**
 * Confirmation screen after GPS checkout. Its only control is the continue button.
 */
public class GpsCheckoutSuccessActivity extends BaseTaskActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState, LayoutRes.checkout_success_screen);

		findViewById(IdRes.continue_btn).setOnClickListener(new GpsCheckoutClickListener(this));
	}

}
