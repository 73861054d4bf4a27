/*
 * Invisible screen that opens the Google Play Services place picker, tinted with the app's primary
 * colors. On a successful pick it hands the place and the circle id from its launch intent to
 * CheckInService. Start it through createIntent, since onCreate reads the circle id from the extra
 * that method sets. The activity finishes after any result, or at once with a short toast when
 * Play Services is missing or needs repair.
 */
package com.miritec.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.miritec.android.services.CheckInService;

/**
 * Invisible activity that just opens a place picker and checks in
 * at the picked place.
 */
public class CheckInActivity extends Activity {

    //-- Static
    public static Intent createIntent(Context context, String circleId) {
        Intent checkInIntent = new Intent(context, CheckInActivity.class);
        checkInIntent.putExtra("EXTRA_CIRCLE_ID", circleId);
        return checkInIntent;
    }
    
    //-- Members
    private String circleId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.circleId = getIntent().getStringExtra("EXTRA_CIRCLE_ID");
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            Intent intent = builder.build(this);
            intent.putExtra("primary_color", getResources().getColor(R.color.primary));
            intent.putExtra("primary_color_dark", getResources().getColor(R.color.primary_dark));
            // Request code 1 is matched in onActivityResult; a cancelled pick still reaches finish
            // there.
            startActivityForResult(intent, 1);
        } catch (GooglePlayServicesRepairableException e) {
            showFailure();
        } catch (GooglePlayServicesNotAvailableException e) {
            showFailure();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Place p = PlacePicker.getPlace(data, this);
            CheckInService.startPlaceCheckIn(this,circleId, "g", p, true);
        }
        finish();
    }
    
    //-- Private
    private void showFailure() {
        // Uses the application context because the toast outlives this activity, which finishes on
        // the next line.
        Toast.makeText(getApplicationContext(), R.string.checkin_failed, Toast.LENGTH_SHORT).show();
        finish();
    }
}
