/*
 * Answers a pushed check-in request. On each start it reads the requester id and circle id from
 * the intent, makes that circle active and shows a dialog of check-in options. The dialog is
 * titled with the requester's first name when that member is known. Item clicks and the dialog's
 * dismissal go to separate listeners, which can read the circle id through getCircleId.
 */
package com.miritec.android.ui.checkin;

import com.belroria.android.friendlocator.R;
import android.app.AlertDialog;

import com.miritec.android.utils.Analytics;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.BaseTaskActivity;
import com.miritec.CheckinDismissListener;
import com.miritec.CheckinItemClickListener;
import com.miritec.CheckinOptionsAdapter;
import com.miritec.CircleManager;

public class CheckinSelectActivity extends BaseTaskActivity {

	private String circleId;

	public static String getCircleId(CheckinSelectActivity activity) {
		return activity.circleId;
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.track("accept-request");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Id of the member who asked for the check-in, used here only to choose the dialog title.
        String s = getIntent().getStringExtra("com.miritec.push.USER_ID");
        circleId = getIntent().getStringExtra("com.miritec.push.CIRCLE_ID");
        CircleManager circleManager = CircleManager.getInstance(this);
        Circle circle = circleManager.getCircle(circleId);

        if (circle != null) {
            // The circle named in the push becomes the active one before any option is chosen.
            circleManager.setActiveCircle(circle);
        } else {
            // finish() does not end this method, so return before the dialog is built and shown.
            finish();
            return;
        }

		FamilyMember frndFrom = circleManager.getMember(s);
		// A requester who is not found in the circle gets a generic title instead.
		if (frndFrom == null) {
			builder.setTitle(getString(R.string.check_in_request));
		}
		else {
			builder.setTitle(String.format(getString(R.string.is_requesting_a_check_in), frndFrom.firstName));
		}

		builder.setAdapter(new CheckinOptionsAdapter(this, null),
				new CheckinItemClickListener(this));

        // show() builds and displays the dialog, and the dismiss listener is attached to the
        // dialog it returns.
        AlertDialog dialog = builder.show();
		dialog.setOnDismissListener(new CheckinDismissListener(this));
	}

}
