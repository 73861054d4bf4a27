/*
 * Shows the promo-code success text handed over in the "EXTRA_PROMO_CODE_SUCCESS_TEXT" extra, with
 * no up arrow in the action bar. Back sends the user to the main map instead of returning to the
 * entry screen.
 */
package com.miritec.android.ui.promo_codes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class PromoCodeSuccessActivity extends NewBaseFragmentActivity {

	/**
	 * The message is passed through the intent extra that onCreate reads back.
	 */
	public static void start(Activity activity, String message) {
		Intent intent = new Intent(activity, PromoCodeSuccessActivity.class);
		intent.putExtra("EXTRA_PROMO_CODE_SUCCESS_TEXT", message);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An intent with no extras shows an empty text rather than failing.
		String promoCodeSuccessMessage = getIntent().getExtras() != null
				? getIntent().getExtras().getString("EXTRA_PROMO_CODE_SUCCESS_TEXT") 
				: "";
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			// Hides the up arrow, so the way out is the OK button or back.
			ab.setDisplayHomeAsUpEnabled(false);
		}
		
		View okButton = findViewById(R.id.btn_ok_promo_success);
		okButton.setOnClickListener(new PromoCodeSuccessClickListener(this));
		((TextView)findViewById(R.id.promo_success_text)).setText(promoCodeSuccessMessage);
	}

	@Override
	public int getLayout() {
		return R.layout.promo_code_success;
	}
	
	@Override
	public void onBackPressed() {
		// Does not call super, so the activity is not simply finished; the main map is started
		// instead.
		MainMapActivity.start(this);
	}
}
