/*
 * Shows a dialog-style screen announcing that a place was added to a circle. createIntent packs a
 * circle ID and the place as extras, and onCreate reads them back and looks the circle up through
 * CircleManager. onCreate also wires the OK button and a layout listener on the alert box, and on
 * any missing or unknown input it shows a toast and closes. refreshData uses the manager and place
 * stored by onCreate to fill the title, wire the edit-alerts button and possibly start an address
 * lookup.
 */
package com.miritec.android.ui.zonealerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.miritec.AlertLayoutListener;
import com.miritec.EditAlertsClickListener;
import com.miritec.OkClickListener;
import com.miritec.PlaceAddressTask;
import com.miritec.android.utils.Analytics;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.data.geofence.GeofencePlace;
import com.miritec.android.models.gson.Circle;
import com.miritec.CircleManager;
import com.belroria.android.friendlocator.R;
import com.miritec.BaseTaskActivity;

public class GeofencePlaceAddedAlert extends BaseTaskActivity {
    private int alertHeight = 280;

    private int alertWidth = 120;

    /**
     * Stays null when the intent lacks the place extra, and refreshData then does nothing.
     */
    private GeofencePlace place = null;

    /**
     * Filled in refreshData from the place owner's user ID and handed to the address task, so it
     * can be null there.
     */
    private FamilyMember member = null;

    private Circle circle;

    CircleManager geofenceManager;

    /**
     * fetchAddress starts a lookup only when this flag is set and the place has a valid location.
     */
    private boolean addressLookupEnabled = false;

    /**
     * The extra keys here must match the ones onCreate reads, or the screen reports an error and
     * closes.
     */
    public static Intent createIntent(Context context, String circleId, GeofencePlace place) {
        Intent intent = new Intent(context, GeofencePlaceAddedAlert.class);
        intent.putExtra("com.miritec.ui.PLACE_OBJECT", place);
        intent.putExtra("com.miritec.ui.CIRCLE_ID", circleId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.geofence_added_alert);

        geofenceManager = CircleManager.getInstance(this);

        String circleId = null;

        boolean showError = false;

        Intent intent = getIntent();

        // Either extra missing sends the screen to the error path without touching the circle.
        if (intent.hasExtra("com.miritec.ui.CIRCLE_ID") && intent.hasExtra("com.miritec.ui.PLACE_OBJECT")) {
            circleId = intent.getStringExtra("com.miritec.ui.CIRCLE_ID");

            this.place = intent.getParcelableExtra("com.miritec.ui.PLACE_OBJECT");
        } else {
            showError = true;
        }

        // Catches extras that are present but hold an empty ID or a null place.
        if (TextUtils.isEmpty(circleId) || this.place == null) {
            showError = true;
        }

        if (!showError) {
            circle = geofenceManager.getCircleById(circleId);

            if (circle != null) {

                geofenceManager.updateCircle(circle);

                OkClickListener okClickListener = new OkClickListener(this);

                View buttonOk = findViewById(R.id.btn_ok);

                if (buttonOk != null) {
                    buttonOk.setOnClickListener(okClickListener);
                }

                final View gv = findViewById(R.id.alertbox);

                ViewTreeObserver vto = gv.getViewTreeObserver();

                // If the observer is no longer alive the listener cannot be attached, so this
                // counts as a failure.
                if (vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new AlertLayoutListener(this, gv));
                } else {
                    showError = true;
                }
            } else {
                showError = true;
            }
        }

        // Every failure above ends here, and finish() closes the screen right after the toast.
        if (showError) {
            Toast.makeText(this, R.string.unable_to_locate, Toast.LENGTH_LONG).show();

            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.logEvent("geofence-placeaddedalert");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void refreshData() {
        if (place != null) {
            String fromUserId = place.getOwnerUserId();

            member = geofenceManager.getMemberById(fromUserId);

            String placeName = place.getName();

            // Names longer than 15 characters keep their first 14 and gain "...", so a
            // 20-character name becomes 17 characters, while a name of exactly 15 is left whole.
            if (placeName.length() > 15) {
                placeName = placeName.substring(0, 14).concat("...");
            }

            // The named title needs both the member and their full name; otherwise the generic
            // title shows only the place name.
            if (member != null && member.getFullName() != null) {
                ((TextView) this.findViewById(R.id.txt_title)).setText(String.format(getString(R.string.geofence_new_place_dialog_title),
                        member.getFullName(),
                        placeName));
            } else {
                ((TextView) this.findViewById(R.id.txt_title)).setText(String.format(getString(R.string.geofence_new_place_generic_title),
                        placeName));
            }

            fetchAddress();

            EditAlertsClickListener listener = new EditAlertsClickListener(this);

            View buttonEditAlerts = this.findViewById(R.id.btn_edit_alerts);

            if (buttonEditAlerts != null) {
                buttonEditAlerts.setOnClickListener(listener);
            }
        }
    }

    private void fetchAddress() {
        if (place.hasValidLocation() && addressLookupEnabled) {
            // Coordinates are narrowed from double to float and passed with the member.
            PlaceAddressTask task = new PlaceAddressTask(this, member, (float)place.getLocation().getLatitude(),
                    (float)place.getLocation().getLongitude());

            task.execute();
        }
    }
}
