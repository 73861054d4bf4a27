/*
 * Shows a dialog-style screen telling the user that a circle member arrived at or left a place.
 * createIntent packs the circle, place, violation and a title as extras. onCreate unpacks them,
 * starts an address update on the place, wires the buttons and a layout listener, and sets the
 * title with an icon picked by place type. refreshData resolves the member and writes an arrived
 * or left line with its time, closing the screen if the member is unknown, and onDestroy stops the
 * address update begun in onCreate.
 */
package com.miritec.android.ui.zonealerts;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.miritec.ViolationLayoutListener;
import com.miritec.ViolationOkClickListener;
import com.miritec.ViolationEditAlertsClickListener;
import com.miritec.AddressListener;
import com.miritec.ViolationAddressTask;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.Analytics;
import com.miritec.DistanceFormatter;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.data.geofence.GeofencePlace;
import com.miritec.android.data.geofence.GeofenceViolation;
import com.miritec.android.models.gson.Circle;
import com.belroria.android.friendlocator.R;
import com.miritec.BaseTaskActivity;

/**
 * This class is used to show alerts to the user about a circle member
 * arriving at or leaving a place.
 */
public class GeofenceTriggeredAlert extends BaseTaskActivity {
    private GeofenceViolation violation;

    private Circle circle;

    private GeofencePlace place;

    /**
     * Set in refreshData from the place, not from the member, and supplies the coordinates for the
     * address task.
     */
    private Location lastLocation;

    private FamilyMember member = null;

    private int alertHeight = 280;

    private int alertWidth = 120;

    private boolean addressLookupEnabled = false;

    /**
     * Non-null only when onCreate started an address update, which is how onDestroy knows there is
     * one to cancel.
     */
    protected AddressListener addressListener = null;

    /**
     * The four extra keys must match the ones onCreate reads back.
     */
    public static Intent createIntent(Context context, Circle circle, GeofencePlace place,
            GeofenceViolation violation, String title) {
        Intent intent = new Intent(context, GeofenceTriggeredAlert.class);
        intent.putExtra("com.miritec.ui.CIRCLE", circle);
        intent.putExtra("com.miritec.ui.PLACE_OBJECT", place);
        intent.putExtra("com.miritec.ui.VIOLATION_OBJECT", violation);
        intent.putExtra("com.miritec.ui.TITLE", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.geofence_triggered_alert);

        circle = getIntent().getParcelableExtra("com.miritec.ui.CIRCLE");
        violation = getIntent().getParcelableExtra("com.miritec.ui.VIOLATION_OBJECT");
        place = getIntent().getParcelableExtra("com.miritec.ui.PLACE_OBJECT");

        place.getPoint();

        // Updates are requested only for a place with a valid location, and the listener is kept
        // so the same instance can be cancelled in onDestroy.
        if (place != null && place.hasValidLocation()) {
            addressListener = new AddressListener(this);
            place.startAddressUpdate(this, addressListener);
        }

        final View gv = findViewById(R.id.alertbox);

        ViewTreeObserver vto = gv.getViewTreeObserver();

        // The layout listener is attached only while the observer is alive, and a dead observer
        // does not close this screen.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViolationLayoutListener(this, gv));
        }

        ViolationOkClickListener okClickListener = new ViolationOkClickListener(this);

        View buttonOk = findViewById(R.id.btn_ok);

        if (buttonOk != null) {
            buttonOk.setOnClickListener(okClickListener);
        }

        TextView title = ((TextView) this.findViewById(R.id.txt_title));

        // The title text comes straight from the title extra given to createIntent.
        title.setText(getIntent().getStringExtra("com.miritec.ui.TITLE"));

        ViolationEditAlertsClickListener listener = new ViolationEditAlertsClickListener(this);

        View buttonEditAlerts = this.findViewById(R.id.btn_edit_alerts);

        if (buttonEditAlerts != null) {
            buttonEditAlerts.setOnClickListener(listener);
        }

        TextView address1 = (TextView)findViewById(R.id.address1);
        address1.setText("Loading");

        // Changed the icons based on the type of place
        if (place != null) {
            int resourceId;

            // Each listed place type gets its own icon, and any other value falls to the "other"
            // icon; a SCHOOL place, for example, shows places_settings_school.
            switch (place.getPlaceType()) {
                case HOME:
                    resourceId = R.drawable.places_settings_home;
                    break;
                case WORK:
                    resourceId = R.drawable.places_settings_work;
                    break;
                case PLAY:
                    resourceId = R.drawable.places_settings_play;
                    break;
                case SHOP:
                    resourceId = R.drawable.places_settings_shop;
                    break;
                case PARK:
                    resourceId = R.drawable.places_settings_park;
                    break;
                case SCHOOL:
                    resourceId = R.drawable.places_settings_school;
                    break;
                default:
                    resourceId = R.drawable.places_settings_other;
                    break;
            }

            // The icon goes on the left of the title, and the zeros mean no drawable on the top,
            // right or bottom.
            title.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.logEvent("geofence-violationalert");
    }

    @Override
    public void refreshData() {
        // The violation's member ID is looked up in the circle passed through the intent.
        member = this.circle.getFamilyMember(violation.getMemberId());

        if (member != null) {
            lastLocation = place.getLocation();

            String title;
            String arrived = getString(R.string.arrived);
            String left = getString(R.string.left);
            // Only the exact direction "out" reads as leaving, and any other value reads as
            // arriving.
            if (violation.getDirection().equals("out")) {
                title = left;
            } else {
                title = arrived;
            }

            // now show when this person arrived or left
            TextView arrivalLabel = ((TextView) this.findViewById(R.id.arrivalTime));
            // The label reads the arrived-or-left string, a space, then the violation timestamp
            // formatted by DistanceFormatter.
            arrivalLabel.setText(title + " " + DistanceFormatter.formatTimestamp(violation.getTimestamp()));

            // find the address for their arrival time
            fetchAddress();

        } else {
            // With no matching member there is nothing meaningful to show, so the screen closes
            // after logging.
            Logger.debug("GeofenceTriggeredAlert", "Unknown family member on this alert");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels with the same listener instance registered in onCreate, before the activity
        // itself is torn down.
        if (addressListener != null && place != null) {
            place.cancelAddressUpdate(this, addressListener);
        }

        super.onDestroy();
    }

    private void fetchAddress() {
        if (lastLocation != null && addressLookupEnabled && member != null) {
            // The lookup needs a location, the enable flag and a resolved member. Coordinates are
            // narrowed to float, and the task is handed to trackTask before it executes.
            ViolationAddressTask task = new ViolationAddressTask(this, member, (float)lastLocation.getLatitude(),
                    (float)lastLocation.getLongitude());
            trackTask(task);
            task.execute();
        }
    }
}
