/*
 * Shows one offender passed in through the launching intent, filling birth date, name, address,
 * description and charges into the offender_alert layout. onCreate reads the parcelable extra and
 * fills the views once. onStart logs an analytics event and starts an OffenderLoader that is
 * registered with the base activity's task list. updateDetails is public so the views can be
 * refilled later, and getOffender gives outside classes read access to the held offender.
 */
package com.miritec.android.ui.alerts;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritec.android.utils.Analytics;
import com.miritec.android.data.safety.Offender;
import com.miritec.BaseActivity;
import com.miritec.OffenderLoader;

public class OffenderAlert extends BaseActivity {

	/**
	 * Stays null when the intent carries no offender extra, and updateDetails then leaves every
	 * view untouched.
	 */
	private Offender offender = null;

	private OffenderLoader loadTask = null;

	public static Offender getOffender(OffenderAlert alert) {
		return alert.offender;
	}

	@Override
	protected void onCreate(Bundle icicle) {

		super.createWithLayout(icicle, R.layout.offender_alert);

		offender = getIntent().getParcelableExtra("com.miritec.ui.offender");
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.track("offender");

		// A new loader is created on every start, so each return to the screen loads again.
		loadTask = new OffenderLoader(this);
		addTask(loadTask);
		loadTask.execute();

	}

	void initViews() {

		Button closeBtn = (Button) findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new CloseClickListener2(this));

		ImageView photoImg = (ImageView) findViewById(R.id.offender_photo);
		// The photo always shows the default avatar, because nothing in this class sets another
		// image.
		photoImg.setImageResource(R.drawable.popup_default_avatar);

		updateDetails();

	}

	public void updateDetails() {

		// The views keep their layout defaults until both the offender and its details exist.
		if (offender == null || offender.getDetails() == null) {
			return;
		}
		((TextView) findViewById(R.id.dob)).setText(offender.getDetails().dateOfBirth);
		((TextView) findViewById(R.id.full_name)).setText(offender.getDetails().fullName);

		// An empty or null first address line hides that row, but its text is still set below.
		if (TextUtils.isEmpty(offender.getAddress1())) {
			((TextView) findViewById(R.id.address_str1)).setVisibility(View.GONE);
		}
		else {
			((TextView) findViewById(R.id.address_str1)).setVisibility(View.VISIBLE);
		}

		((TextView) findViewById(R.id.address_str1)).setText(offender.getAddress1());
		((TextView) findViewById(R.id.address_str2)).setText(offender.getAddress2());
		// Joins the three description parts with commas: "A", "B" and "C" give "A, B, C", and a
		// null part prints as "null".
		String desc = String.format("%s, %s, %s", offender.getDetails().descriptionStart,
				offender.getDetails().descriptionMiddle, offender.getDetails().descriptionEnd);

		((TextView) findViewById(R.id.description)).setText(desc);

		((TextView) findViewById(R.id.charges)).setText(offender.getDetails().charges);

	}

}
