/*
 * Starts a locate request for one member of a circle and hands off to a success or
 * could-not-locate screen when it ends. onCreate checks the circle and member extras and may stop
 * at an upgrade prompt; otherwise it runs a LocateUserTask. The static accessors let outside code
 * set the outcome flags and call deliverResult. The paused and resultReady flags let a result that
 * arrives while the screen is hidden be shown on the next resume.
 */
package com.miritec.android.ui.addmember.other;

import com.belroria.android.friendlocator.R;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.miritec.android.utils.Analytics;
import com.miritec.BaseTaskActivity;
import com.miritec.CancelLocateClickListener;
import com.miritec.LocateUserTask;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.core.models.gson.Circle;

public class LocateUserAlert extends BaseTaskActivity {
	public String message;
	private LocateUserTask locateTask;
	private Circle circle;
	private FamilyMember member;
	private boolean resultReady = false;
	private boolean paused = false;
	private boolean locateFailed = false;

	/**
	 * Static accessors give outside code access to this activity's private fields and methods.
	 */
	public static Circle setCircle(LocateUserAlert alert, Circle circle) {
		alert.circle = circle;
		return circle;
	}

	public static void cancelTask(LocateUserAlert alert) {
		alert.cancelLocateTask();
	}

	public static boolean setLocateFailed(LocateUserAlert alert, boolean locateFailed) {
		alert.locateFailed = locateFailed;
		return locateFailed;
	}

	public static Circle getCircle(LocateUserAlert alert) {
		return alert.circle;
	}

	public static boolean setResultReady(LocateUserAlert alert, boolean resultReady) {
		alert.resultReady = resultReady;
		return resultReady;
	}

	public static FamilyMember getMember(LocateUserAlert alert) {
		return alert.member;
	}

	public static boolean isPaused(LocateUserAlert alert) {
		return alert.paused;
	}

	public static void deliverResult(LocateUserAlert alert) {
		alert.showResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setLayout(savedInstanceState, R.layout.locate_user);

		// Get circle and member
		circle = getIntent().getParcelableExtra("com.miritec.ui.CIRCLE");
		member = getIntent().getParcelableExtra("com.miritec.ui.FAMILY_MEMBER");

		if (circle == null || member == null) {
			Toast.makeText(this, R.string.unable_to_start_locate,
					Toast.LENGTH_LONG).show();
			finish();
		} else if (!circle.isPremium()
				&& circle.getLocationUpdatesLeft() < 1 
				&& member.hasFeaturePhone()) {
			// Reached only for a non-premium circle with no updates left (for example 0 remaining)
			// when the member has a feature phone.
			showUpgradePrompt();
			finish();
		} else {
			
		    findViewById(R.id.btn_close).setOnClickListener(
		            new CancelLocateClickListener(this));
			
			locateTask = new LocateUserTask(this, null);
			locateTask.execute();
			Analytics.logEvent("instant-locate-user");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resultReady) {
			showResult();
		} else {
			// With no result waiting, the paused flag is cleared. With a result, showResult
			// finishes the activity instead.
			paused = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelLocateTask();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelLocateTask();
    }
	
	private void cancelLocateTask() {
	    // Only a running task is cancelled and dropped. onBackPressed and onDestroy can both call
	    // this, and after the first call the second finds the field null and does nothing.
	    if (locateTask != null && locateTask.getStatus() == AsyncTask.Status.RUNNING) {
	        locateTask.cancel(true);
	        locateTask = null;
	    }
	}
	
	private void showResult() {
		if (locateFailed) {
			setResult(RESULT_OK);
			Analytics.logEvent("odl-locating-error");
	        Intent i = newIntent(CouldNotLocateAlert.class);
	        // The flag is true only when the active circle's locate-on-demand type equals 2, which
	        // makes CouldNotLocateAlert use its app message layout.
	        i.putExtra("com.miritec.ui.ODL_APP", getActiveCircle().getLocateOnDemandType() == 2);
	        startActivity(i);			
		} else {
			setResult(RESULT_OK);
			Analytics.logEvent("odl-locating-success");
			startActivity(OtherPhoneSuccessAlert.createIntent(this, circle,
					member));
		}
		// finish is reached in both branches, so this screen closes once its result is shown.
		finish();
	}
		
	public static Intent createIntent(Context context, Circle c,
			FamilyMember member) {
		Intent intent = new Intent(context, LocateUserAlert.class);
		intent.putExtra("com.miritec.ui.CIRCLE", c);
		intent.putExtra("com.miritec.ui.FAMILY_MEMBER", member);
		return intent;
	}
}
