/*
 * Shows the home circle and the home address tied to the "adt" tag, and offers two actions that
 * each run a background task against the shared IotManager. onCreate fills both rows and stores
 * iotManager, which both tasks read. Each click handler stores a progress dialog in a field that
 * the matching task dismisses when it finishes. Each task returns null on success, which closes
 * the screen, or an error text that is shown as a toast while the screen stays open.
 */
package com.miritec.android.ui.adt;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.iot.IotManager;

import java.io.IOException;

import org.json.JSONException;

public class ADTSettingsActivity extends NewBaseFragmentActivity {

    /**
     * Assigned in onCreate, before any click handler can fire, and read by both tasks inside
     * doInBackground.
     */
    IotManager iotManager;

    /**
     * Holds the dialog from the latest click; the finishing task dismisses whatever dialog is
     * stored here at that moment.
     */
    ProgressDialog progressDialog;

    @Override
    public int getLayout() {
        return R.layout.adt_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup circle = (ViewGroup)findViewById(R.id.circle);
        ((TextView)circle.findViewById(R.id.mainText)).setText(getString(R.string.home_circle));

        TextView subText = (TextView)circle.findViewById(R.id.subText);
        // The circle is looked up by the stored circle id; when it is missing the sub text keeps
        // its layout default and the place lookup below is skipped.
        Circle circleObj = CirclesManager.getInstance(this).getCircle(IotManager.getCircleId(this));
        if (circleObj != null) {
            subText.setText(circleObj.getName());
        }

        ViewGroup home = (ViewGroup)findViewById(R.id.place);
        ((TextView)home.findViewById(R.id.mainText)).setText(getString(R.string.home_address));
        final TextView homeSubText = (TextView)home.findViewById(R.id.subText);
        iotManager = IotManager.getInstance(this);
        Place place;
        if (circleObj != null) {
            // The place is the one whose id IotManager keeps for the "adt" tag; a missing circle
            // or place falls through to the unknown-address text.
            place = circleObj.getPlace(iotManager.getPlaceId("adt"));
        } else {
            place = null;
        }
        if (place != null) {
            if (place.isAddressSpecified()) {
                String address = place.getAddress();
                // An address that is marked as specified but is empty falls back to the short
                // address.
                if (TextUtils.isEmpty(address)) {
                    address = place.getShortAddress();
                }
                homeSubText.setText(address);
            } else if (place.hasValidLocation()) {
                // With only coordinates, a placeholder built from latitude and longitude is shown
                // first and replaced once the asynchronous lookup reports an address.
                homeSubText.setText(getString(R.string.unknown_address_near, place.getLatitude(), place.getLongitude()));
                place.startAddressUpdate(this, new Place.AddressListener() {
                    @Override
                    public void onAddressUpdate(String address, com.google.android.gms.maps.model.LatLng sourcePoint) {
                        homeSubText.setText(address);
                    }
                });
            } else {
                homeSubText.setText(getString(R.string.unknown_address));
            }
        } else {
            homeSubText.setText(getString(R.string.unknown_address));
        }


        TextView logout = (TextView)findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is indeterminate and not cancelable, so it covers the screen until
                // the task dismisses it.
                progressDialog = ProgressDialog.show(ADTSettingsActivity.this, null, getString(R.string.adt_auth_processing), true, false);
                progressDialog.show();
                // This handler runs AdtEnableTask, which enables the provider and then verifies
                // that it is active.
                new AdtEnableTask().execute();

            }
        });

        TextView reset = (TextView)findViewById(R.id.reset_pin);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = ProgressDialog.show(ADTSettingsActivity.this, null, getString(R.string.adt_auth_processing), true, false);
                progressDialog.show();
                // The reset row runs only the activity check, with no enable call before it.
                new AdtCheckTask().execute();
            }
        });

    }

    class AdtEnableTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Starts as the generic error, so a false result from either call leaves it set; null
            // is the success signal.
            String error = getString(R.string.adt_operation_error);
            try {
                boolean result = iotManager.enable("adt");
                // The error is cleared only when both calls succeed
                if (result && iotManager.isAdtActive("adt")) {
                    error = null;
                }
            } catch (JSONException | IOException | ApiException ex) {
                // The exception text is preferred, and a null message falls back to the generic
                // error, so a failure never returns null and is never taken for success.
                error = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : getString(R.string.adt_operation_error);
            }
            return error;
        }

        @Override
        public void onPostExecute(String error) {
            onEnableFinished(error);
        }

        /**
         * Runs on the main thread. A null error closes the screen; otherwise the toast is shown
         * and the screen stays open for another try.
         */
        public void onEnableFinished(String error) {
            progressDialog.dismiss();
            if (error != null) {
                Toast.makeText(ADTSettingsActivity.this, error, Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        }
    }

    class AdtCheckTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Unlike the enable task, this starts as success and becomes an error only when the
            // check returns false or throws.
            String error = null;
            try {
                boolean result = iotManager.isAdtActive("adt");
                if (!result) {
                    error = getString(R.string.adt_operation_error);
                }
            } catch (JSONException | IOException | ApiException ex) {
                // Same fallback as the enable task, so a failed check never yields null.
                error = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : getString(R.string.adt_operation_error);
            }
            return error;
        }

        @Override
        public void onPostExecute(String error) {
            onCheckFinished(error);
        }

        /**
         * A null error closes the screen, and any other value is toasted with the screen left
         * open, matching onEnableFinished.
         */
        public void onCheckFinished(String error) {
            progressDialog.dismiss();
            if (error != null) {
                Toast.makeText(ADTSettingsActivity.this, error, Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        }
    }
}
