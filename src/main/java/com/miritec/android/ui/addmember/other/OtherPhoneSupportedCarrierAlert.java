package com.miritec.android.ui.addmember.other;

import android.os.Bundle;

import com.miritec.Analytics;
import com.miritec.BaseActivity;
import com.miritec.DrawableRes;
import com.miritec.IdRes;
import com.miritec.LayoutRes;
import com.miritec.SupportedCarrierBackClickListener;

/**
 * Carrier information screen drawn over the previous activity through a translucent window
 * background.
 */
public class OtherPhoneSupportedCarrierAlert extends BaseActivity {
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.setLayout(savedInstanceState, LayoutRes.other_phone_supported_carrier);
		getWindow().setBackgroundDrawableResource(DrawableRes.translucent);
		findViewById(IdRes.btn_back).setOnClickListener(new SupportedCarrierBackClickListener(this));	
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Logged on every resume, including returns to this screen.
    	Analytics.logEvent("instant-supported-carrier");
    }
}
