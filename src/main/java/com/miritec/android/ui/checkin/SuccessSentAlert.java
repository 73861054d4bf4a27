/*
 * Shows the result after a check-in or panic alert has been sent. onResume styles the header, the
 * message, the background and the buttons according to the intent's status type. refreshLocation
 * fills in the current user's address and location accuracy, then starts a MapSnapshotTask for a
 * map image sized to the image view. refreshLocation overrides the base task activity's method and
 * is not called within this class. Any exception inside it hides the progress bar and is logged.
 */
package com.miritec.android.ui.checkin;

import com.belroria.android.friendlocator.R;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritec.android.utils.Analytics;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.BaseTaskActivity;
import com.miritec.CircleManager;
import com.miritec.DistanceFormatter;
import com.miritec.android.utils.Logger;
import com.miritec.MapSnapshotTask;

public class SuccessSentAlert extends BaseTaskActivity {

	/**
	 * The last location read from the current user, where null means there is nothing to place on
	 * the map.
	 */
	private Location location;


	@Override
	protected void onCreate(Bundle icicle) {
		super.createWithLayout(icicle, R.layout.success_checkin_alert);

	}

	@Override
	protected void onStart() {
		super.onStart();		
	}

	private void hideProgressBar() {
		View progress = findViewById(R.id.success_progress_bar);
		// The progress bar may be absent from the layout, so it is checked before it is hidden.
		if (progress != null) progress.setVisibility(View.INVISIBLE);
	}

	private void updateButtons() {

        // status type 2 is a panic, 1 (default) a check-in
        int statusType = getIntent().getIntExtra("com.life369.ui.STATUS_TYPE", 1);
		
		OnClickListener closeListener = new SuccessCloseListener(this);
        View closeButton = findViewById(R.id.btn_close);
        if (null != closeButton) {
            closeButton.setOnClickListener(closeListener);
        }
		
		TextView headerText = (TextView) findViewById(R.id.header);
		TextView msgText = (TextView) findViewById(R.id.title);
		TextView checkinLabel = (TextView) findViewById(R.id.checkinLabel);
        Button policeButton = (Button) findViewById(R.id.btnCallPolice);

        // A panic gets a red translucent background, the location-sharing message and a charcoal
        // close button, with the check-in label hidden and a police call listener attached when
        // that button exists.
        if (2 == statusType) {

            headerText.setText(R.string.success_panic_title);
            msgText.setText(R.string.location_sharing_is_on);

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
            layout.setBackgroundResource(R.color.translucent_red);

            checkinLabel.setVisibility(View.GONE);
            closeButton.setBackgroundResource(R.drawable.charcoal_btn);

            if (policeButton != null) {
                policeButton.setOnClickListener(new CallPoliceClickListener(this));
            }

            Analytics.track("panic-success");
        }
        else {
            // A check-in gets a black translucent background and the completion message. The label
            // text is set but the label stays hidden, and any police button is hidden.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
            layout.setBackgroundResource(R.color.translucent_black);

            headerText.setText(R.string.nice_work_eclamation);
            msgText.setText(R.string.your_checkin_is_complete);
            checkinLabel.setText(R.string.success_checkin_label);
            checkinLabel.setVisibility(View.GONE);

            if (policeButton != null) {
                policeButton.setVisibility(View.GONE);
            }
        }

    }

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the views are styled again each time the screen returns.
		updateButtons();
	}	
	
	@Override
	public void refreshLocation() {
		try {

			CircleManager manager = CircleManager.getInstance(this);
			FamilyMember user = manager.getCurrentUser();

			location = user.getLocation();
			// Without a location the animation and accuracy panels are hidden along with the
			// progress bar, and no map is requested.
			if (location == null) {
				findViewById(R.id.viewanim).setVisibility(View.GONE);
				findViewById(R.id.panel_accuracy).setVisibility(View.GONE);
				hideProgressBar();
				return;
			}
			else {
				TextView loc = (TextView) findViewById(R.id.location);
				loc.setText(user.getAddress("\n"));
			}

			// Accuracy

			int feet = Math.round(location.getAccuracy() * 3.28f);

			// The accuracy is in metres and is multiplied by 3.28 and rounded to get feet: 15 m
			// gives 49.2, which is shown as 49 feet.
			TextView accuTV = (TextView) findViewById(R.id.accuracy);
			accuTV.setText(DistanceFormatter.formatFeet(feet));

			// Map Image
			ImageView img = (ImageView) findViewById(R.id.checkinMapview);
			View main = findViewById(R.id.main_layout);
			
			// Measures the layout with unspecified width and height so that the image view has a
			// measured size before layout has run.
			main.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// Padding is removed to get the content size in pixels, which is then divided by the
			// screen density and floored: 300 px at density 2.0 gives 150.
			int w = img.getMeasuredWidth() - img.getPaddingLeft() - img.getPaddingRight();
			int h = img.getMeasuredHeight() - img.getPaddingTop() - img.getPaddingBottom();
			w = (int) Math.floor(w / getResources().getDisplayMetrics().density);
			h = (int) Math.floor(h / getResources().getDisplayMetrics().density);
			
			// Latitude and longitude are narrowed to float, and the task joins the activity's task
			// list before it runs.
			MapSnapshotTask task = new MapSnapshotTask(this, user, (float) location.getLatitude(), (float) location.getLongitude(), w, h);
			addTask(task);
			task.execute();

		}
		catch (Exception e) {
			// Any failure, including a null user, hides the progress bar and is
			// logged.
			hideProgressBar();
			Logger.error("SuccessSentAlert", "Could not retrieve family member", e);
			e.printStackTrace();
		}
	}


}
