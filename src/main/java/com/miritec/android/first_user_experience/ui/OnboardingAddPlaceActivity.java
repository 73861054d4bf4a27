/*
 * Lets the user pick a place on a map during onboarding, name it, optionally search for an
 * address, and then save it in the background. Each camera move writes the map target into the
 * shared place, resizes the radius overlay, and usually starts a reverse address lookup that fills
 * the address view. Picking an address geocodes it on a background task and animates the camera
 * there, and that move runs the camera listener again. Saving runs SavePlaceTask. Its callback
 * adds the result to the active circle, requests a circle update and finishes with the place id.
 * If the activity is not resumed at that moment, the finish waits until onResume.
 */
package com.miritec.android.first_user_experience.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.first_user_experience.FueHelper;
import com.miritec.android.first_user_experience.map_screen.QuestionsMapActivity;
import com.miritec.android.location.LocationDispatch;
import com.miritec.android.map.models.AbstractLocation;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.map.utils.PlaceDefaults;
import com.miritec.android.places.AddressPicker;
import com.miritec.android.places.geofences.GeofenceUtils;
import com.miritec.android.places.intent.PlacesIntentFactory;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.DisplayUtils;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.shared.utils.Logger;
import com.miritec.android.swrve.SwrveUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class OnboardingAddPlaceActivity extends NewBaseFragmentActivity {
    /**
     * Request code for the fine location permission. onRequestPermissionsResult matches on it to
     * re-centre the map once the permission is granted.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 221;

    /**
     * Canonical class name of the launching context, read from the intent in onCreate.
     * onBackPressed picks the exit animation from it.
     */
    private String startComponent;

    private TextView addressView;
    /**
     * Set when a save completes while the activity is not resumed. onResume then returns the
     * result and finishes.
     */
    private boolean finishOnResume = false;
    private View radiusView;
    private EditText nameEdit;
    /**
     * The place being built. setupMap creates it, camera moves and geocode results update it, and
     * the save callback replaces it with the saved result.
     */
    private Place place;
    /**
     * Kept so that savePlace does not start a second save while one is unfinished.
     */
    private SavePlaceTask saveTask;
    private View saveButton;
    private View skipButton;
    private GeocodeAddressTask geocodeTask;
    /**
     * Set after an address is picked, so the next camera move does not overwrite the picked text
     * with a reverse lookup. The camera listener clears it after skipping once.
     */
    private boolean skipAddressLookup;
    /**
     * Stays null until getMapAsync reports ready. It stays null for good when Play Services is
     * unavailable, because mapFragment is then never created.
     */
    private GoogleMap map;
    private SupportMapFragment mapFragment;

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            savePlace();
        }
    };

    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Skipping returns RESULT_OK with no data, so the caller gets no EXTRA_PLACE_ID.
            Analytics.trackEvent("create-place-add-skip");
            setResult(RESULT_OK);
            finish();
        }
    };

    private ProgressDialogTask.TaskListener<Place> saveCallback = new ProgressDialogTask.TaskListener<Place>() {
        @Override public void onBackgroundTaskResult(Place result) {
            handleSavedPlace(result);
        }

        // A null result adds no place, sets no id extra and shows no toast, but the circle update
        // still starts when a circle is active.
        public void handleSavedPlace(Place result) {
            Analytics.trackEvent("create-place-done");
            place = result;

            Intent data = null;
            Circle circle = CirclesManager.getInstance(OnboardingAddPlaceActivity.this).getActiveCircle();
            if (circle != null) {
                if (place != null) {
                    circle.getPlaces().addOrUpdate(place);
                    data = new Intent().putExtra("EXTRA_PLACE_ID", place.getPid());
                    Toast.makeText(OnboardingAddPlaceActivity.this, R.string.toast_place_added, Toast.LENGTH_LONG).show();
                }
                UpdateService.startCircleUpdate(OnboardingAddPlaceActivity.this, circle);
            }
            // The activity only finishes while resumed. Otherwise the flag defers the finish to
            // onResume, which builds the same id extra from place.
            if (isRezumed()) {
                setResult(RESULT_OK, data);
                finish();
            }
            else {
                finishOnResume = true;
            }
        }

        @Override public void onBackgroundTaskError(Exception e) {
            Toast.makeText(OnboardingAddPlaceActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

        @Override public void onBackgroundTaskCancelled() {

        }
    };

    private GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition position) {
            // The saved location is whatever the camera targets at save time, because every move
            // copies the target into place.
            place.setPoint(position.target);
            // The lookup is skipped while the address view is the input method target, and once
            // after an address pick. The else branch clears the flag even when only input focus
            // caused the skip.
            if ((!skipAddressLookup) && !addressView.isInputMethodTarget()) {
                addressView.setEnabled(false);
                addressView.setText(R.string.loading_address);
                requestAddressUpdate();
            } else {
                skipAddressLookup = false;
            }

            // Update the radius view.
            int radius = DisplayUtils.metersToDp(609.6F, position.target.latitude, position.zoom);
            // The overlay is made square and spans 609.6 metres, converted to dp for the target
            // latitude and zoom and then to pixels. It grows when zooming in and shrinks when
            // zooming out.
            int radiusPix = DisplayUtils.dpToPx(OnboardingAddPlaceActivity.this, radius);
            FrameLayout.LayoutParams radiusParams = (FrameLayout.LayoutParams) radiusView.getLayoutParams();
            radiusParams.width = radiusPix;
            radiusParams.height = radiusPix;
            radiusView.setLayoutParams(radiusParams);
        }
    };

    private final AbstractLocation.AddressListener addressCallback = new AbstractLocation.AddressListener() {
        @Override
        public void onAddressUpdate(String address, LatLng sourcePoint) {
            // Re-enables the view that the camera listener disabled while the lookup ran.
            if (addressView != null) {
                addressView.setText(address);
                addressView.setEnabled(true);
            }
        }
    };

    /**
     * The result comes back to the fragment's onActivityResult. The recorded start component is
     * the fragment's host activity.
     */
    public static void startFromFragment(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity()), requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top);
    }

    public static void startFromActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(activity), requestCode);
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top);
    }

    /**
     * The launching class name lets onBackPressed reverse the right transition.
     */
    public static Intent createIntent(Context c) {
        Intent i = new Intent(c, OnboardingAddPlaceActivity.class);
        i.putExtra("EXTRA_START_COMPONENT", c.getClass().getCanonicalName());
        return i;
    }

    @Override
    public int getLayout() {
        return R.layout.onboarding_add_place;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startComponent = getIntent().getStringExtra("EXTRA_START_COMPONENT");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // setupMap creates place, which the camera listener and savePlace use without a null
        // check, so it must run before either can fire.
        setupMap();

        // Description section.
        if (!SwrveUtils.isEnabled(SwrveUtils.Feature.OnboardingOverviewsEnable)
                && !FueHelper.hasSeenAddPlaceOverview(this)) {
            // The header text is only filled when the feature flag is off and the overview has not
            // been seen. Otherwise the whole description section is hidden.
            TextView description = (TextView) findViewById(R.id.add_place_description);
            description.setText(SwrveUtils.getText(this, Locale.getDefault().getDisplayLanguage(),
                    SwrveUtils.TextKey.OnboardingAddPlaceHeader));
        } else {
            findViewById(R.id.place_description_view).setVisibility(View.GONE);
        }

        radiusView = findViewById(R.id.place_radius);
        nameEdit = (EditText)findViewById(R.id.edit_place_name);
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard when the name field loses focus.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        addressView = (TextView)findViewById(R.id.edit_place_address);
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is matched in onActivityResult.
                AddressPicker.launch(OnboardingAddPlaceActivity.this, 1);
            }
        });
        saveButton = findViewById(R.id.button_save);
        saveButton.setOnClickListener(saveClickListener);

        skipButton = findViewById(R.id.button_skip);
        skipButton.setOnClickListener(skipClickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first grant result is checked, because exactly one permission is requested with
        // this code.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // With the permission now granted, resolving again can read the platform providers
            // that the first attempt skipped.
            LatLng location = resolveInitialLocation(CirclesManager.getInstance(OnboardingAddPlaceActivity.this).getMeFamilyMember());
            if (map != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
            }
        }
    }

    private void setupMap() {
        LatLng location = resolveInitialLocation(CirclesManager.getInstance(this).getMeFamilyMember());
        // The place starts with the name resource, an empty string, null, the second value of
        // PlaceDefaults.getValues() and the current user id.
        place = new Place(
                getString(R.string.add_home_home_name), "", null, PlaceDefaults.getValues()[1],
                UserManager.getInstance(this).getUserId());
        place.setPoint(location);
        // Without Play Services the pin is hidden and a placeholder is shown. The map then stays
        // null, so the place keeps its initial point.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
                == ConnectionResult.SUCCESS) {
            GoogleMapOptions options = new GoogleMapOptions()
                    .rotateGesturesEnabled(false)
                    .scrollGesturesEnabled(true)
                    .tiltGesturesEnabled(false)
                    .zoomControlsEnabled(false)
                    .zoomGesturesEnabled(true);
            if (place.getPoint() != null) {
                // Position the camera over the place being added.
                options.camera(CameraPosition.fromLatLngZoom(place.getPoint(), 14));
            }

            // The fragment is added to map_frame here. The GoogleMap itself is obtained later in
            // loadMapAsync.
            mapFragment = SupportMapFragment.newInstance(options);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_frame, mapFragment)
                    .commit();
        } else {
            findViewById(R.id.place_pin).setVisibility(View.GONE);
            findViewById(R.id.map_placeholder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The location is resolved in this order: the user's own member location, then
     * LocationDispatch's last location, then the newer of the network and GPS last known fixes
     * when permission is already held, and finally an empty Location.
     */
    private LatLng resolveInitialLocation(FamilyMember currentUser) {
        if (currentUser != null && currentUser.getLocation() != null) {
            return currentUser.getLocation().getPoint();
        } else {
            Location location = LocationDispatch.getLastLocation(this);
            if (location == null) {
                // The platform providers are read only when requestPermissionsIfNeeded returns
                // false. A granted request later re-runs this method from
                // onRequestPermissionsResult.
                if (!AndroidUtils.requestPermissionsIfNeeded(this,
                        new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_PERMISSION_REQUEST_CODE)) {
                    LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                    Location netLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    // Example: a network fix at time 2000 and a GPS fix at 1500 gives the network
                    // fix. If only one is non-null, that one is used.
                    if (netLocation != null && location != null) {
                        // choose the most recent of the two.
                        if (netLocation.getTime() > location.getTime()) {
                            location = netLocation;
                        }
                    } else if (netLocation != null) {
                        location = netLocation;
                    }
                }
            }
            if (location == null) {
                // An empty-provider Location has zero latitude and longitude, so MapLocation
                // always gets a non-null fix.
                location = new Location("");
            }
            MapLocation mapLocation = new MapLocation(location);
            return mapLocation.getPoint();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (place != null) {
            // Stops reverse lookup callbacks from reaching the destroyed activity.
            place.cancelAddressUpdate(this, addressCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 must match the one passed to AddressPicker.launch in onCreate.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String address = AddressPicker.getResultAddress(data);
            addressView.setText(address);
            // The next camera move comes from geocoding the picked address, so its reverse lookup
            // is skipped.
            skipAddressLookup = true;
            // Cancels a reverse lookup in flight so that its result cannot replace the picked
            // address.
            if (place != null && !place.isAddressSpecified()) {
                place.cancelAddressUpdate(this, addressCallback);
            }
            // Geocodes only when the view is enabled and holds real text rather than the loading
            // placeholder. An empty pick cancels any running geocode instead.
            if (addressView.isEnabled() && !TextUtils.isEmpty(address) &&
                    !address.equals(getString(R.string.loading_address))) {
                lookupAddress(address);
            } else if (TextUtils.isEmpty(address)) {
                cancelGeocode();
            }
        }
    }

    private void lookupAddress(String address) {
        // Keeps a single geocode running by cancelling the previous task before starting a new
        // one.
        cancelGeocode();
        geocodeTask = new GeocodeAddressTask();
        geocodeTask.execute(address);
    }

    private void cancelGeocode() {
        // Only a task in the RUNNING state is cancelled. Pending or finished tasks are left alone.
        if (geocodeTask != null && geocodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            geocodeTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is returned. The transition is then chosen by which screen launched this
        // one, with a left-to-right slide as the default.
        setResult(RESULT_CANCELED);
        finish();
        if (OnboardingAddFamilyOverviewActivity.class.getCanonicalName().equals(startComponent)) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (OnboardingAddPlaceOverviewActivity.class.getCanonicalName().equals(startComponent)) {
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_from_bottom);
        } else if (QuestionsMapActivity.class.getCanonicalName().equals(startComponent)) {
            // Passing 0 as the enter animation plays no animation for the screen being returned
            // to.
            overridePendingTransition(0, R.anim.slide_down_to_bottom);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    // Default implementation, subclasses may override.
    protected Place.Type getPlaceType() {
        return Place.Type.OTHER;
    }

    // Default implementation, subclasses may override.
    protected String getPlaceTag() {
        return null;
    }

    private void savePlace() {
        // The location is checked before the name, so an invalid location is reported even when
        // the name is empty.
        if (!place.hasValidLocation()) {
            Toast.makeText(this, R.string.invalid_location, Toast.LENGTH_LONG).show();
        } else {
            String placeName = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(placeName)) {
                Toast toast = Toast.makeText(this, R.string.name_your_place, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (saveTask == null || saveTask.isFinished()) {
                place.setName(placeName);
                saveTask = new SavePlaceTask(this, place, saveCallback, getPlaceTag(), getPlaceType());
                saveTask.execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackEvent("create-place-add");

        // A save finished while this activity was paused, so it finishes now with the saved id.
        if (finishOnResume) {
            setResult(RESULT_OK, place != null ? new Intent().putExtra("EXTRA_PLACE_ID", place.getPid()) : null);
            finish();
        } else {
            // The map is requested on each resume until it is ready.
            loadMapAsync();
        }
    }

    private void loadMapAsync() {
        // Wait for Maps to be ready before using the view.
        if (mapFragment != null && map == null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    if (map != null) {
                        // The my-location layer needs the permission to have been granted already.
                        // The my-location button setting is enabled either way.
                        if (ContextCompat.checkSelfPermission(OnboardingAddPlaceActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            map.setMyLocationEnabled(true);
                        }
                        map.getUiSettings().setMyLocationButtonEnabled(true);
                        // The listener is attached only once the map is ready, so earlier camera
                        // moves leave place at its initial point.
                        map.setOnCameraChangeListener(cameraChangeListener);

                        // Horizontal padding is the grape_margin_x4 dimension minus 10dp, and
                        // vertical padding is 60dp, which shifts the area the camera centres on.
                        int leftRightPadding =
                                getResources().getDimensionPixelSize(R.dimen.grape_margin_x4)
                                        - DisplayUtils.dpToPx(OnboardingAddPlaceActivity.this, 10);
                        int topBottomPadding = DisplayUtils.dpToPx(OnboardingAddPlaceActivity.this, 60);
                        map.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
                    }
                }
            });
        }
    }

    private void requestAddressUpdate() {
        // Reverse lookup starts only for a place with a valid location.
        if (place != null && place.hasValidLocation()) {
            place.startAddressUpdate(this, addressCallback);
        }
    }

    //
    // SAVE PLACE TASK
    //

    private static class SavePlaceTask extends ProgressDialogTask<Void, Void, Place> {

        /**
         * Holds the application context, so the background save keeps no activity reference
         * through this field.
         */
        private Context context;
        private Place place;
        private Place.Type placeType;
        private String placeTag;
        private Circle circle;

        public SavePlaceTask(FragmentActivity activity,
                             Place place,
                             ProgressDialogTask.TaskListener<Place> callback,
                             String placeTag,
                             Place.Type placeType) {
            super(activity, false, callback);
            context = activity.getApplicationContext();
            this.place = place;
            this.placeTag = placeTag;
            this.placeType = placeType;
            // Adds the unsaved place to the active circle on the calling thread, before the
            // background save. The save callback later calls addOrUpdate with the saved result.
            Circle activeCircle = CirclesManager.getInstance(activity).getActiveCircle();
            if (activeCircle != null && place != null) {
                activeCircle.getPlaces().add(place);
            }
        }

        /**
         * Returns the created place. On an ApiException it records the error through setError and
         * returns null.
         */
        protected Place savePlace(Void... params) {
            Place result = null;
            try {
                // Without an active circle, this blocks the background thread for one load of all
                // circles; if there is still none, the save fails.
                circle = CirclesManager.getInstance(context).getActiveCircle();
                if (circle == null) {
                    UpdateService.waitForAllCirclesNoCheck(context);
                    circle = CirclesManager.getInstance(context).getActiveCircle();
                    if (circle == null) throw new ApiException(context);
                }

                // A null place passes through as a null result.
                if (place != null) {
                    // The local place is replaced by the place GeofenceUtils returns.
                    place = GeofenceUtils.createPlace(context, place, circle.getId(), placeType, placeTag);
                }
                result = place;
            } catch (ApiException e) {
                setError(e);
            }
            return result;
        }

        @Override
        protected Place doInBackground(Void... params) {
            return savePlace(params);
        }
    }

    /**
     * Geocodes a typed address off the main thread. As an inner class it reads the activity's
     * place and map, and it moves the camera to the first match.
     */
    public class GeocodeAddressTask extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... addresses) {
            return geocodeAddress(addresses);
        }

        @Override
        protected void onPostExecute(List<Address> result) {
            showGeocodeResult(result);
        }

        protected List<Address> geocodeAddress(String... addresses) {
            List<Address> result = null;
            // Waits half a second before checking for cancellation, so a newer lookup can cancel
            // this task before the geocoder runs.
            DisplayUtils.sleep(500L);
            if (!isCancelled()) {
                Geocoder geocoder = new Geocoder(OnboardingAddPlaceActivity.this, Locale.getDefault());
                try {
                    // Asks for up to five matches. Only the first one is used.
                    result = geocoder.getFromLocationName(addresses[0], 5);
                } catch (IOException e) {
                    // An IOException leaves the result null, which shows the lookup-failed toast.
                    Logger.d(PlacesIntentFactory.class.toString(), e.getLocalizedMessage());
                    Life360SilentException.report(e);
                }
            }
            return result;
        }

        protected void showGeocodeResult(List<Address> result) {
            // Results are dropped when the activity is not resumed.
            if (isRezumed()) {
                if (result == null) {
                    Toast toast = Toast.makeText(OnboardingAddPlaceActivity.this,
                            getResources().getString(R.string.unable_to_lookup_address),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (result != null && result.size() > 0) {
                    Address address = result.get(0);
                    // Place is updated directly. The later camera move overwrites it with the
                    // camera target when the listener fires.
                    place.setLatitude(address.getLatitude());
                    place.setLongitude(address.getLongitude());

                    // If the map is not ready yet, the camera does not move, but place already
                    // holds the geocoded coordinates.
                    loadMapAsync();
                    if (map != null) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(address.getLatitude(), address.getLongitude()), 14));
                    }
                }
            }
        }
    }
}
