/*
 * Shows the supported-carrier screen over a translucent window background, with a back button. An
 * analytics event is logged on every resume.
 */
package com.miritec.android.ui.addmember.other;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;

import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.SupportedCarrierBackClickListener;

public class OtherPhoneSupportedCarrierAlert extends BaseActivity {
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.setLayout(savedInstanceState, R.layout.other_phone_supported_carrier);
		// The translucent drawable replaces the window's default background behind the layout.
		getWindow().setBackgroundDrawableResource(R.drawable.translucent);
		findViewById(R.id.btn_back).setOnClickListener(new SupportedCarrierBackClickListener(this));	
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	Analytics.logEvent("instant-supported-carrier");
    }
}
