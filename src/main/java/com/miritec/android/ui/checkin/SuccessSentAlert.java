package com.miritec.android.ui.checkin;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritec.Analytics;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.BaseTaskActivity;
import com.miritec.CallPoliceClickListener;
import com.miritec.CircleManager;
import com.miritec.ColorRes;
import com.miritec.DistanceFormatter;
import com.miritec.DrawableRes;
import com.miritec.IdRes;
import com.miritec.LayoutRes;
import com.miritec.Logger;
import com.miritec.MapSnapshotTask;
import com.miritec.StringRes;
import com.miritec.SuccessCloseListener;

/**
 * Result screen after a check-in or panic is sent; status type 2 selects the panic styling.
 */
public class SuccessSentAlert extends BaseTaskActivity {

	private Location location;


	@Override
	protected void onCreate(Bundle icicle) {
		super.createWithLayout(icicle, LayoutRes.success_checkin_alert);

	}

	@Override
	protected void onStart() {
		super.onStart();		
	}

	private void hideProgressBar() {
		View progress = findViewById(IdRes.success_progress_bar);
		if (progress != null) progress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs on every resume, so texts, backgrounds and listeners are set again each time.
	 */
	private void updateButtons() {

        // status type 2 is a panic, 1 (default) a check-in
        int statusType = getIntent().getIntExtra("com.life369.ui.STATUS_TYPE", 1);
		
		OnClickListener closeListener = new SuccessCloseListener(this);
        View closeButton = findViewById(IdRes.btn_close);
        // The panic branch uses closeButton without this check, so the panic layout must contain
        // btn_close.
        if (null != closeButton) {
            closeButton.setOnClickListener(closeListener);
        }
		
		TextView headerText = (TextView) findViewById(IdRes.header);
		TextView msgText = (TextView) findViewById(IdRes.title);
		TextView checkinLabel = (TextView) findViewById(IdRes.checkinLabel);
        Button policeButton = (Button) findViewById(IdRes.btnCallPolice);

        if (2 == statusType) {

            headerText.setText(StringRes.success_panic_title);
            msgText.setText(StringRes.location_sharing_is_on);

            RelativeLayout layout = (RelativeLayout) findViewById(IdRes.main_layout);
            layout.setBackgroundResource(ColorRes.translucent_red);

            // The label is hidden in both branches; its text is still set for the check-in case.
            checkinLabel.setVisibility(View.GONE);
            closeButton.setBackgroundResource(DrawableRes.charcoal_btn);

            if (policeButton != null) {
                policeButton.setOnClickListener(new CallPoliceClickListener(this));
            }

            Analytics.track("panic-success");
        }
        else {
            RelativeLayout layout = (RelativeLayout) findViewById(IdRes.main_layout);
            layout.setBackgroundResource(ColorRes.translucent_black);

            headerText.setText(StringRes.nice_work_eclamation);
            msgText.setText(StringRes.your_checkin_is_complete);
            checkinLabel.setText(StringRes.success_checkin_label);
            checkinLabel.setVisibility(View.GONE);

            if (policeButton != null) {
                policeButton.setVisibility(View.GONE);
            }
        }

    }

	@Override
	protected void onResume() {
		super.onResume();
		updateButtons();
	}	
	
	@Override
	public void refreshLocation() {
		try {

			CircleManager manager = CircleManager.getInstance(this);
			FamilyMember user = manager.getCurrentUser();

			location = user.getLocation();
			if (location == null) {
				// Without a location the map animation and accuracy panel are hidden.
				findViewById(IdRes.viewanim).setVisibility(View.GONE);
				findViewById(IdRes.panel_accuracy).setVisibility(View.GONE);
			}
			else {
				TextView loc = (TextView) findViewById(IdRes.location);
				loc.setText(user.getAddress("\n"));
			}

			// Accuracy

			int feet = Math.round(location.getAccuracy() * 3.28f);

			TextView accuTV = (TextView) findViewById(IdRes.accuracy);
			accuTV.setText(DistanceFormatter.formatFeet(feet));

			// Map Image
			ImageView img = (ImageView) findViewById(IdRes.checkinMapview);
			View main = findViewById(IdRes.main_layout);
			
			// Measures the layout with unspecified sizes so the image has a measured size before
			// layout.
			main.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int w = img.getMeasuredWidth() - img.getPaddingLeft() - img.getPaddingRight();
			int h = img.getMeasuredHeight() - img.getPaddingTop() - img.getPaddingBottom();
			// Converts pixels to density-independent units, rounded down; 601 px at density 2.0
			// gives 300.
			w = (int) Math.floor(w / getResources().getDisplayMetrics().density);
			h = (int) Math.floor(h / getResources().getDisplayMetrics().density);
			
			// Latitude and longitude are narrowed from double to float here.
			MapSnapshotTask task = new MapSnapshotTask(this, user, (float) location.getLatitude(), (float) location.getLongitude(), w, h);
			addTask(task);
			task.execute();

		}
		catch (Exception e) {
			// Any failure, including a null user or location, hides the progress bar and is
			// logged.
			hideProgressBar();
			Logger.error("SuccessSentAlert", "Could not retrieve family member", e);
			e.printStackTrace();
		}
	}


}
