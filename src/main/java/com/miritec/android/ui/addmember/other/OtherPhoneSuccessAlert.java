/*
 * Shows where a just-located member is, with accuracy, address and, for some circles, how many
 * updates remain. onCreate reads the circle and member extras, fills the views and registers an
 * ActiveCircleUpdatedReceiver. onStart clears the success notification and starts a single
 * LocationLookupTask for the member's coordinates. The static helpers let outside code replace the
 * circle or member, rerun the lookup and redraw through updateViews. The receiver is held only
 * while the activity is in the foreground: it is dropped in onPause or on service disconnect and
 * recreated on the next resume.
 */
package com.miritec.android.ui.addmember.other;

import com.belroria.android.friendlocator.R;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miritec.AddressLookupTask;
import com.miritec.ActiveCircleUpdatedReceiver;
import com.miritec.android.utils.Analytics;
import com.miritec.BaseTaskActivity;
import com.miritec.DistanceFormatter;
import com.miritec.LocationLookupTask;
import com.miritec.android.utils.Logger;
import com.miritec.UpdatesClickListener;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.core.models.gson.Circle;

public class OtherPhoneSuccessAlert extends BaseTaskActivity {
	private Circle circle;
	private FamilyMember member;
	private LocationLookupTask locationTask;
	
	// For receiving changes to active circle.
	private ActiveCircleUpdatedReceiver receiver;

	public static FamilyMember setMember(OtherPhoneSuccessAlert alert, FamilyMember member) {
		alert.member = member;
		return member;
	}

	public static Circle getCircle(OtherPhoneSuccessAlert alert) {
		return alert.circle;
	}

	public static Circle setCircle(OtherPhoneSuccessAlert alert, Circle circle) {
		alert.circle = circle;
		return circle;
	}

	public static FamilyMember getMember(OtherPhoneSuccessAlert alert) {
		return alert.member;
	}

	public static void runLocationTask(OtherPhoneSuccessAlert alert) {
		alert.startLocationTask();
	}

	public static void refreshViews(OtherPhoneSuccessAlert alert) {
		alert.updateViews();
	}
	
	//-----------------------------------------------------------------------
	//	Lifecycle
	//-----------------------------------------------------------------------	 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setLayout(savedInstanceState, R.layout.other_phone_success);

		circle = getIntent().getParcelableExtra("com.miritec.ui.CIRCLE");
		member = getIntent().getParcelableExtra("com.miritec.ui.FAMILY_MEMBER");
		locationTask = null;

		// 106 is returned when the user simply closes; onActivityResult treats that same code from
		// a child screen as no change.
		setResult(106);
		
		updateViews();
		
    	// Create and register receivers
    	receiver = new ActiveCircleUpdatedReceiver(this, null);

    	// Register active circle receiver
		IntentFilter intentFilter = new IntentFilter(getPackageName() + 
				".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED");
		// onResume skips registration while this field is non-null. onPause clears the field, so
		// every later resume registers a fresh receiver.
		registerReceiver(receiver, intentFilter);		
		

	}
	
    @Override
    protected void onStart() {
        super.onStart();

    	// Cancel the ODL success notification
		NotificationManager mn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The member's uid is used as the tag, so only this member's notification with id 1001 is
		// cleared.
		mn.cancel("com.miritec.service.LOCATED." + member.uid, 1001);

		Analytics.logEvent("instant-locate-success");
        // Runs on every start, but startLocationTask does nothing once a task exists.
        startLocationTask();
    }	
    
    @Override
    protected void onResume() {
        super.onResume();

		if (receiver == null) {
			receiver = new ActiveCircleUpdatedReceiver(this, null);
			registerReceiver(receiver, new IntentFilter(getPackageName() + 
					".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED"));
		}
    }

    @Override
    protected void onPause() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

    	super.onPause();
    }
	
	//-----------------------------------------------------------------------
	//	Service Methods
	//-----------------------------------------------------------------------	

	@Override
	public void onServiceDisconnected(ComponentName className) {
		super.onServiceDisconnected(className);
		
    	// Cancel the pending intent that shows the ODL success alert.
		PendingIntent showOdlSuccessIntent = 
		        PendingIntent.getBroadcast(this, 0, 
		        new Intent("com.miritec.ui.ODL_SUCCESS_ALERT_ACTION"), PendingIntent.FLAG_NO_CREATE);
		if (showOdlSuccessIntent != null) {
			showOdlSuccessIntent.cancel();
		}

		// Nulling the field stops onPause from unregistering the same receiver a second time,
		// which would throw.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	//-----------------------------------------------------------------------
	//	Other 
	//-----------------------------------------------------------------------	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 104) {
            
            // A child result of 106 keeps this screen open. Any other code is passed up to the
            // caller, and this screen closes.
            if (resultCode != 106) {
                setResult(resultCode);
                finish();
            }
        }
    }
    
	/**
	 * The View parameter matches the signature required by a layout onClick attribute.
	 */
	public void close(View v) {
		finish();
	}
	
	
	//-----------------------------------------------------------------------
	//	Private Methods
	//-----------------------------------------------------------------------	
	
	private void updateViews() {

		Resources res = getResources();

		Location l = member.getLocation();
		// With no known location nothing is changed, so the layout keeps its defaults.
		if (l != null) {
			((TextView) findViewById(R.id.txt_is_located_name)).setText(member.getFirstName());
			((TextView) findViewById(R.id.txt_is_located)).setText(R.string.no_updates_has_been_located);
			findViewById(R.id.txt_is_located).setVisibility( View.VISIBLE );
			
			// Accuracy in feet
			int accuracy = Math.round(3.28f * l.getAccuracy());

			((TextView) findViewById(R.id.accuracy)).setText(DistanceFormatter.formatDistance(accuracy));

		    findViewById(R.id.txt_updates).setOnClickListener(new UpdatesClickListener(this));
			
			if (!circle.isPremium() && member.hasFeaturePhone()) {
				Logger.debug("OtherPhoneSuccessAlert", "XXX: PREMIUM PAID");
				
				int updatesLeft = circle.getLocationUpdatesLeft();
				// Negative counts are clamped, so -2 updates left is shown as 0.
				String txtUpdates = String.format(
						res.getString(R.string.add_member_other_phone_updates), 
						Math.max(0, updatesLeft));
				((TextView) findViewById(R.id.txt_updates)).setText(txtUpdates);
			} else {
			    Logger.debug("OtherPhoneSuccessAlert", "XXX: PREMIUM NOT PAID");
				// Premium circles, and members without a feature phone, get no updates line at
				// all.
				findViewById(R.id.txt_updates).setVisibility(View.GONE);
			}

			((TextView) findViewById(R.id.address1)).setText(member.getAddress1());
			((TextView) findViewById(R.id.address2)).setText(member.getAddress2());
		}
	}

    private void startLocationTask() {
		Location location = member.getLocation();
		// The task is created at most once per activity instance, and only after a location is
		// known.
		if (location != null && locationTask == null) {
			// Narrowing the coordinates to float keeps only about seven significant digits.
			locationTask = new LocationLookupTask(this, member, (float)location.getLatitude(), (float)location.getLongitude());
			addTask( locationTask );
			locationTask.execute();
		}
    }


	//-----------------------------------------------------------------------
	//	Static Helper Methods
	//-----------------------------------------------------------------------	

	public static Intent createIntent(Context context, Circle c,
			FamilyMember member) {
		Intent intent = new Intent(context, OtherPhoneSuccessAlert.class);
		intent.putExtra("com.miritec.ui.CIRCLE", c);
		intent.putExtra("com.miritec.ui.FAMILY_MEMBER", member);
		return intent;
	}
	
	public static AsyncTask<Void,Void,Exception> newLookupTask(Context context, String latMicro, String lngMicro) {
		return new AddressLookupTask(context, latMicro, lngMicro);
	}
}
