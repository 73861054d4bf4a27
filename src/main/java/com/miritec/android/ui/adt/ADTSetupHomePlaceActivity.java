/*
 * Lets the user choose the home place for the "adt" provider, links the provider's device to it,
 * then moves on to notification onboarding. HomePlaceFragment reports either an existing place id
 * or a raw location through the callback methods, or asks to open AdtAddSmartHomePlaceActivity,
 * whose EXTRA_PLACE_ID result is fed back into the place-id path. Every choice ends in
 * SaveHomePlaceTask, which may first create a place from a location, then links the device, and on
 * success opens AdtOnboardingNotificationSettings with the final place id. The progress fragment
 * field is shown in onPreExecute and dismissed in onSaveFinished.
 */
package com.miritec.android.ui.adt;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.map.utils.PlaceDefaults;
import com.miritec.android.places.geofences.GeofenceUtils;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.base.BaseLife360FragmentActivity;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Logger;
import com.miritec.iot.IotManager;
import com.miritec.iot.IotSystem.IotDevice;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class ADTSetupHomePlaceActivity extends BaseLife360FragmentActivity
    implements HomePlaceFragment.HomePlaceCallback
{
    String tag = "ADTSetupHomePlaceActivity";
    private ProgressFragment homePlaceProgress;

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment, new HomePlaceFragment())
                .commit();
        }
    }

    @Override
    public Life360Fragment getDefaultFragment() {
        return new HomePlaceFragment();
    }

    @Override
    public void onHomePlaceIdSelected(String placeId) {
        Logger.d(tag, placeId);
        // An existing place is passed with no location, so the task skips place creation.
        new SaveHomePlaceTask(this, placeId, null).execute();
    }

    @Override
    public void onHomeLocationSelected(Location location) {
        // A raw location is passed with no id, so the task first creates a place from it.
        new SaveHomePlaceTask(this, null, location).execute();
    }

    @Override
    public void openAddHomePlace() {
        startActivityForResult(new Intent(this, AdtAddSmartHomePlaceActivity.class), 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked: any OK result carrying EXTRA_PLACE_ID counts as a
        // chosen place, while a cancelled or empty result leaves the screen as it is.
        if (resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("EXTRA_PLACE_ID")) {
                final String placeId = data.getStringExtra("EXTRA_PLACE_ID");
                Logger.d(tag, placeId);
                // Posting to the main looper starts the save from a later message, after
                // onActivityResult has returned, instead of from inside the result callback.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onHomePlaceIdSelected(placeId);
                    }
                });
            }
        }
    }

    class SaveHomePlaceTask extends AsyncTask<Void, Void, String> {

        private Activity activity;
        /**
         * Mutable: doInBackground replaces it with the id of a newly created place, and
         * onSaveFinished forwards this value to the next screen.
         */
        private String placeId;
        private Location location;

        public SaveHomePlaceTask(Activity activity, String placeId, Location location) {
            this.activity = activity;
            this.placeId = placeId;
            this.location = location;
        }


        @Override
        public void onPreExecute() {
            homePlaceProgress = ProgressFragment.newInstance(false);
            homePlaceProgress.show(getSupportFragmentManager(), null);
            // Not cancelable, so the dialog stays until onSaveFinished dismisses it.
            homePlaceProgress.setCancelable(false);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Starts as the generic error and is cleared only after a successful link; null means
            // success.
            String error = getString(R.string.generic_processing_error);
            try {
                IotManager iotManager = IotManager.getInstance(activity);
                Place place;
                // A place is created only when no id was given and a location exists. With
                // neither, nothing runs and the generic error is returned.
                if (TextUtils.isEmpty(placeId) && location != null) {
                    String userId = UserManager.getInstance(activity).getUserId();
                    String circleId = IotManager.getCircleId(activity);
                    Circle circle = CirclesManager.getInstance(activity).getCircle(circleId);
                    place = new Place("", "SmartHome", new MapLocation(location), PlaceDefaults.getValues()[1], userId);
                    // The locally built place is replaced by what createPlace returns. A null
                    // result leaves placeId empty, so the linking step below is skipped and the
                    // error stays set.
                    place = GeofenceUtils.createPlace(ADTSetupHomePlaceActivity.this, place, circleId, Place.Type.HOME, "adt");
                    if (place != null) {
                        placeId = place.getPid();
                        // update circle
                        circle.getPlaces().addOrUpdate(place);
                        UpdateService.startCircleUpdate(ADTSetupHomePlaceActivity.this, circle);
                    }
                }
                if (!TextUtils.isEmpty(placeId)) {
                    List<IotDevice> devices = iotManager.getIotSystem().getProvider("adt").getDevices();
                    // Only the first device of the "adt" provider is linked; a null or empty list
                    // leaves the error set.
                    if (devices != null && !devices.isEmpty()) {
                        IotDevice device = devices.get(0);
                        boolean result = iotManager.linkDevice(device, placeId);
                        if (result) {
                            error = null;
                        }
                    }
                }
            } catch (ApiException | JSONException | IOException e) {
                // Exceptions are only logged, so the user sees the generic error rather than the
                // exception text.
                Logger.e(tag, e.getMessage(), e);
            }
            return error;
        }

        @Override
        public void onPostExecute(String error) {
            onSaveFinished(error);
        }

        public void onSaveFinished(String error) {
            homePlaceProgress.dismiss();
            if (error == null) {
                // placeId here is either the selected id or, after the location path, the id of
                // the place created in doInBackground.
                activity.startActivity(new Intent(activity, AdtOnboardingNotificationSettings.class)
                        .putExtra("EXTRA_PLACE_ID", placeId));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                activity.finish();
            } else {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
