/*
 * Shows one public office taken from the launching intent in the office_alert layout, with its
 * marker icon, its title and its two address lines. Before the views are filled, it logs an
 * analytics event chosen by the office type.
 */
package com.miritec.android.ui.alerts;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritec.android.utils.Analytics;
import com.miritec.android.data.map.PublicOffice;
import com.miritec.BaseActivity;

public class OfficeAlert extends BaseActivity {

	private PublicOffice office = null;

	@Override
	protected void onCreate(Bundle icicle) {

		super.createWithLayout(icicle, R.layout.office_alert);
		office = getIntent().getParcelableExtra("com.miritec.ui.OFFICE");

		// Types 0, 1 and 2 log fire, police and hospital views, and any other type logs nothing.
		switch (office.type) {
			case 0:
				Analytics.track("resources-fire");
				break;
			case 1:
				Analytics.track("resources-police");
				break;
			case 2:
				Analytics.track("resources-hospital");
				break;
		}

		initViews();
	}

	private void initViews() {

		View closeBtn = findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new OfficeCloseListener(this));

		ImageView markerImg = (ImageView) findViewById(R.id.title_img);
		markerImg.setImageResource(office.getMarkerResId());

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(office.title);

		TextView address = (TextView) findViewById(R.id.txt_address);
		// The two address lines are joined with a newline, and a null line prints as "null".
		address.setText(office.getAddress1() + "\n" + office.getAddress2());

	}

}
