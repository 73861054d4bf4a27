/*
 * Lets the user choose a reminder location on a map or by typed address, together with an arriving
 * or leaving trigger, and returns the choice to the caller as a result intent. start() packs an
 * existing location into the same four extras that onCreate reads and saveResult writes back, so
 * the keys must stay in step. onCreate fills a Place from those extras and wires the text field,
 * the trigger buttons, the map fragment and a location client. onMapReady then centres the camera
 * on the place or on the last known device location. Typing an address and pressing Done runs a
 * Geocoder lookup on a GeocodeTask, whose result updates the field, the place coordinates and the
 * save action.
 */
package com.miritec.android.reminders;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.map.models.AbstractLocation;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.models.gson.ReminderLocation;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.KeyboardUtils;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.android.utils.Logger;
import com.miritec.koko.places.add.AddPlaceController;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationPickerActivity extends NewBaseFragmentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback {

    /**
     * With a null location no extras are put, so onCreate finds no bundle, leaves the place empty
     * and defaults the trigger to arriving.
     */
    public static void start(Activity activity, int request, ReminderLocation location) {

        final Intent intent = new Intent(activity, LocationPickerActivity.class);
        if (location != null) {
            intent.putExtra("location_name", location.getName());
            intent.putExtra("location_latitude", location.getLatitude());
            intent.putExtra("location_longitude", location.getLongitude());
            intent.putExtra("location_transition", location.getTransitionAlert());
        }
        activity.startActivityForResult(intent, request);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.reminder_location_picker_title));

        ViewGroup parent = (ViewGroup)findViewById(R.id.fragment);
        LayoutInflater inflater = getLayoutInflater();
        View root = inflater.inflate(R.layout.reminder_location_picker_fragment, parent, true);
        View mapContainer = root.findViewById(R.id.map_container);
        addressEditText = (EditText)root.findViewById(R.id.location_name_edit);

        // place is created before any extras are read and is assigned nowhere else, so later code
        // can use it even when nothing was passed in.
        place = new Place();

        // init with saved location if any
        String name = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            name = bundle.getString("location_name");
            if (name != null) {
                addressEditText.setText(name);
                // A passed-in name makes the save action visible (see onPrepareOptionsMenu), as
                // does a found address.
                hasExistingLocation = true; // enable save button
            }
            // Bundle getters return 0 for absent keys, so a missing coordinate reads as 0.0 and a
            // missing trigger as 0.
            double lat = bundle.getDouble("location_latitude");
            double lng = bundle.getDouble("location_longitude");
            int alert = bundle.getInt("location_transition");
            place.setName(name);
            place.setLatitude(lat);
            place.setLongitude(lng);
            transition = alert;
        }
        // Trigger codes are 1 for arriving and 2 for leaving; 0 means none was passed and falls
        // back to arriving.
        if (transition == 0)
            transition = 1;

        addressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                String locationName = v.getText().toString().trim();
                // Only the Done action with non-blank text starts a search; for example "  " trims
                // to empty and is ignored. Returning false otherwise leaves the key to the
                // editor's default handling.
                if (!TextUtils.isEmpty(locationName) && actionId == EditorInfo.IME_ACTION_DONE) {
                    searchAddress(locationName);
                    handled = true;
                }
                return handled;
            }
        });

        addressEditText.addTextChangedListener(textWatcher);


        // arriving / leaving buttons
        arrivingButton = (Button) findViewById(R.id.button_arriving);
        leavingButton = (Button) findViewById(R.id.button_leaving);
        // The buttons are set from the resolved trigger, so an edited leaving reminder opens with
        // leaving marked.
        setTransitionButtons(transition);

        arrivingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click updates both the button look and the field; saveResult reads
                // transition when it builds the result.
                setTransitionButtons(1);
                transition = 1;
            }
        });

        leavingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTransitionButtons(2);
                transition = 2;
            }
        });

        placeRadiusView = findViewById(R.id.place_radius);

        // hide keyboard, expecting map interaction
        if (TextUtils.isEmpty(name)) {
            mapContainer.requestFocus();
        }

        // Message 1000 is the address-lookup timeout that startAddressUpdates posts 5000 ms after
        // starting a lookup. When it fires, the pending lookup is cancelled and the field falls
        // back to the unknown-address text. The handler uses the main looper, so it may touch
        // views.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1000) {
                    if (place != null) {
                        place.cancelAddressUpdate(LocationPickerActivity.this, addressUpdateListener);
                    }
                    showUnknownAddress();
                }
            }
        };

        // Add the map fragment when Play Services are available
        if ((GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) ==
                ConnectionResult.SUCCESS)) {
            // The map allows panning and pinch zoom but no rotation, tilt or zoom buttons. Without
            // Play Services no fragment is added, onMapReady never runs, and map stays null.
            final GoogleMapOptions mapOptions = new GoogleMapOptions()
                    .rotateGesturesEnabled(false)
                    .scrollGesturesEnabled(true)
                    .tiltGesturesEnabled(false)
                    .zoomControlsEnabled(false)
                    .zoomGesturesEnabled(true);

            mapFragment = SupportMapFragment.newInstance(mapOptions);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.map_frame, mapFragment).commit();
            // getMapAsync delivers the map to onMapReady, which is where camera positioning and
            // the location client connection start.
            mapFragment.getMapAsync(this);
        }

        buttonsDivider = root.findViewById(R.id.divider_buttons);
        deleteButton = (TextView)root.findViewById(R.id.delete_button);

        // The delete button and its divider are shown only when an existing location, one with a
        // name, is being edited.
        if (name != null) {
            deleteButton.setOnClickListener(deleteClickListener);
        } else {
            buttonsDivider.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        // find current location
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    /**
     * The button for the current trigger is disabled and drawn in white, while the other stays
     * enabled in the primary colour. Any value other than 2 is shown as arriving.
     */
    private void setTransitionButtons(int alert) {
        if (alert == 2) {
            arrivingButton.setEnabled(true);
            arrivingButton.setTextColor(getResources().getColor(R.color.grape_primary));
            leavingButton.setEnabled(false);
            leavingButton.setTextColor(getResources().getColor(R.color.white));

        } else {
            arrivingButton.setEnabled(false);
            arrivingButton.setTextColor(getResources().getColor(R.color.white));
            leavingButton.setEnabled(true);
            leavingButton.setTextColor(getResources().getColor(R.color.grape_primary));
        }
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown stops the place's pending address lookup, the location client and a running
        // geocode. A cancelled AsyncTask reports through onCancelled instead of onPostExecute, so
        // no result reaches the destroyed views.
        if (place != null)
            place.cancelAddressUpdate(this, addressUpdateListener);

        // The client is connected only when onMapReady needed a last known location, so it may
        // never have been connected.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        cancelGeocoding();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        menu.findItem(R.id.action_save).setTitle(R.string.done);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Visibility depends only on the flag, so a new location shows the action once an address
        // is found.
        menu.findItem(R.id.action_save).setVisible(hasExistingLocation);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        boolean handled = false;

        // Only the save item is reported as handled; any other item returns false.
        if (item.getItemId() == R.id.action_save) {
            saveResult();
            handled = true;
        }

        return handled;
    }

    private void saveResult() {

        Intent intent = new Intent();
        // Extras are written only while the field is enabled; otherwise the caller receives
        // RESULT_OK with an empty intent. The name is taken from the field text. The coordinates
        // come from the place, which was set by a geocode result, the extras or the last known
        // location.
        if (addressEditText.isEnabled()) {
            // address field set
            intent.putExtra("location_name", addressEditText.getText().toString());
            intent.putExtra("location_latitude", place.getLatitude());
            intent.putExtra("location_longitude", place.getLongitude());
            intent.putExtra("location_transition", transition);
        }
        setResult(RESULT_OK, intent);
        finish();
        // The event is tracked after finish(), which only schedules the activity to close.
        Analytics.trackEvent("reminder-location-set", new Object[0]);
    }


    View placeRadiusView;
    /**
     * Sends the query to the Geocoder and hides the keyboard.
     */
    private void searchAddress(String query) {
        // geocodeAddress cancels a running lookup before starting the new one, so the latest query
        // wins.
        geocodeAddress(query);
        KeyboardUtils.hideKeyboard(this, addressEditText.getWindowToken());
    }


    ////////////////////////////////////////////////////////////////////////////
    // Map

    private GoogleMap map;
    private SupportMapFragment mapFragment;
    private GeocodeTask geocodeTask;
    private GoogleApiClient apiClient;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnCameraChangeListener(cameraChangeListener);
        map = googleMap;
        // A valid place from the extras wins. Otherwise the last known device location is used,
        // read now if the client is already connected, or by onConnected after connect()
        // completes.
        if (place.hasValidLocation()) {
            // place already exists
            moveCameraTo(place.getPoint());
        } else {
            Logger.debug("LocationPickerActivity", "Place has invalid location, get last known location...");
            if (apiClient.isConnected()) {
                // get last know location
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (lastLocation != null) {
                    LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    // The place point is set before the camera moves, so saving right away returns
                    // this location.
                    setPlaceLocation(latLng);
                    moveCameraTo(latLng);
                } else {
                    Logger.debug("LocationPickerActivity", "getLastLocation=null, unknown address.");
                    showUnknownAddress();
                }
            } else {
                // This is the only connect() call, so onConnected always runs after map has been
                // assigned and moveCameraTo can use it.
                apiClient.connect();
            }
        }
    }

    private void moveCameraTo(LatLng latLng) {
        // Zoom 14 matches the zoom used when animating to a geocoded address.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(
                latLng, 14.0f));
        map.moveCamera(cameraUpdate);
    }

    private void setPlaceLocation(LatLng latLng) {
        place.setPoint(latLng);
    }

    /**
     * Acts only when transition is 0 and the placeholder radius view exists. To size a radius view
     * for the camera centre, the place point is swapped to the camera target, the view is built
     * from it, and the old point is put back, so panning never changes the saved location.
     */
    private GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            Logger.debug("SelectLocationDialog", "onCameraChange, is radius enabled: " + (transition == 0));
            // add place radius circle
            if (transition == 0 && placeRadiusView != null) {
                LatLng prevPosition = place.getPoint();
                // A place without a point skips the radius view entirely.
                if (prevPosition != null) {
                    place.setPoint(cameraPosition.target);
                    View radiusVew = MapLocation.createPlaceRadiusView(LocationPickerActivity.this, place, map);
                    place.setPoint(prevPosition);
                    if (radiusVew != null) {
                        // A different returned view takes the placeholder's slot and layout params
                        // in its parent and becomes the new placeholder, so the next camera change
                        // compares against it. A null view hides the placeholder instead.
                        if (radiusVew != placeRadiusView) {
                            ViewGroup parent = (ViewGroup)placeRadiusView.getParent();
                            final ViewGroup.LayoutParams params = placeRadiusView.getLayoutParams();
                            parent.removeView(placeRadiusView);

                            // add circle view (replace dummy view defined in xml)
                            parent.addView(radiusVew);
                            radiusVew.setLayoutParams(params);
                            placeRadiusView = radiusVew;
                        }
                    } else {
                        placeRadiusView.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Starts updating address.
     */
    final void startAddressUpdates() {
        // Only a place with valid coordinates is looked up; the delayed message 1000 is the
        // timeout that the handler from onCreate acts on.
        if (place != null) {

            if (place.hasValidLocation()) {
                // use the place location to look up its address
                place.startAddressUpdate(this, addressUpdateListener);
                handler.sendEmptyMessageDelayed(1000, 5000);
            }
        }
    }

    private final AbstractLocation.AddressListener addressUpdateListener =
            new AbstractLocation.AddressListener() {

                // An address stored on the place enables the field so saveResult includes the
                // extras; without one the field shows the unknown-address text instead.
                @Override
                public void onAddressUpdate(String address, LatLng sourcePoint) {
                    // The place drops the listener once it has reported, so each lookup reports
                    // only once; a failed lookup reports no address.

                    if (place.isAddressSpecified()) {
                        addressEditText.setEnabled(true);
                    } else {
                        showUnknownAddress();
                    }
                }
    };

    Handler handler;

    /**
     * Updates GUI to reflect unknown address state.
     */
    final void showUnknownAddress()
    {
        // The field gets the place coordinates when they are valid, or a generic unknown-address
        // string, and is enabled so the user can still type a name and save.
        Logger.debug("LocationPickerActivity", "onAddressResolveError");

        if (addressEditText != null) {
            addressEditText.addTextChangedListener(textWatcher);
            if (place.hasValidLocation())
                addressEditText.setText(getString(R.string.unknown_address_near, place.getLatitude(), place.getLongitude()));
            else
                addressEditText.setText(R.string.unknown_address);
            addressEditText.setEnabled(true);
        }
    }

    private void geocodeAddress(String query) {
        cancelGeocoding();
        geocodeTask = new GeocodeTask();
        geocodeTask.execute(new String[]{query});
    }

    private void cancelGeocoding() {
        // Only a RUNNING task is cancelled; one still pending or already finished is left alone.
        if (geocodeTask != null && geocodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            geocodeTask.cancel(true);
        }
    }

    /**
     * Raw AsyncTask: the parameter array is a String array whose first element is the query, and
     * the result is a List of Address or null.
     */
    public class GeocodeTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return geocode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResults((List<Address>)result);
        }

        /**
         * Converts address to a list of latitude and longitude.
         *
         * @param addresses a description of the location to query.
         */
        protected List<Address> geocode(String... addresses) {
            List<Address> addressList = null;
            // A task cancelled before it starts work skips the lookup and returns null. At most
            // one match is requested. An IOException, for example with no network, is logged and
            // reported and also yields null, which showResults turns into the lookup-failed toast.
            if (!isCancelled()) {
                Geocoder geocoder = new Geocoder(LocationPickerActivity.this, Locale.getDefault());
                try {
                    addressList = geocoder.getFromLocationName(addresses[0], 1);
                } catch (IOException e) {
                    Logger.warn(AddPlaceController.class.toString(), e.getLocalizedMessage());
                    Life360SilentException.report(e);
                }
            }
            return addressList;
        }

        protected void showResults(List<Address> addresses) {

            // Results that arrive while isRezumed() is false are dropped.
            if (LocationPickerActivity.this.isRezumed()) {

                if (addresses == null) {
                    Toast toast = Toast.makeText(
                            LocationPickerActivity.this,
                            LocationPickerActivity.this.getResources().getString(R.string.unable_to_lookup_address),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                        // An empty list, meaning no match, leaves the field, the place and the map
                        // untouched.
                        if (addresses != null && addresses.size() > 0) {

                            for (Address a : addresses)
                                Logger.debug("LocationPickerActivity", "   " + a.toString());

                            // move map camera
                            Address addr = addresses.get(0);

                            // format address
                            StringBuffer result = new StringBuffer();
                            String addr1 = null;
                            String addr2 = null;
                            // getMaxAddressLineIndex is -1 when the address has no lines, and only
                            // the first two lines are used. With lines "1 Main St", "Springfield"
                            // and "USA" the index is 2 and the text becomes "1 Main St,
                            // Springfield". With one line the index is 0 and addr2 stays null.
                            int maxLine = addr.getMaxAddressLineIndex();
                            if (maxLine >= 0) {
                                addr1 = addr.getAddressLine(0);
                                result.append(addr1);
                            }
                            if (maxLine >= 1) {
                                addr2 = addr.getAddressLine(1);
                                result.append(", " + addr2);
                            }
                            Logger.debug("LocationPickerActivity", "Formatted address: " + result);

                            // When no lines were found, the user's typed text stays in the field.
                            if (!TextUtils.isEmpty(result))
                                addressEditText.setText(result.toString());

                            // The coordinates always come from the match, but the place address is
                            // set only when at least one line exists.
                            place.setLatitude(addr.getLatitude());
                            place.setLongitude(addr.getLongitude());
                            if (maxLine >= 0) {
                                place.setAddress(addr1, addr2);
                            }
                            // Marking a location as found and invalidating the menu makes
                            // onPrepareOptionsMenu show the save action.
                            hasExistingLocation = true;
                            invalidateOptionsMenu();

                            LatLng latLng = new LatLng(addr.getLatitude(), addr.getLongitude());
                            // map is null when Play Services are missing or the map is not ready
                            // yet; the place still holds the new coordinates.
                            if (map != null) {
                                map.animateCamera(
                                        CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
                            }
                        }
                    }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // New Place

    EditText addressEditText;
    /**
     * Trigger code read by saveResult: 1 arriving, 2 leaving.
     */
    int transition;
    Place place;

    boolean hasExistingLocation;
    private Button arrivingButton;
    private Button leavingButton;
    private View buttonsDivider;
    private TextView deleteButton;


    ////////////////////////////////////////////////////////////////////////////
    // Search listeners

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            final String text = s.toString();
            // Text of two characters or fewer, such as after clearing the field, cancels the
            // lookup task; cancelling a finished task has no effect.
            if (text.length() <= 2) {
                // clear suggestions
                if (geocodeTask != null) {
                    geocodeTask.cancel(true);
                }
            }
        }
    };

    /**
     * Applies the same last-location logic as onMapReady; a null result shows the unknown-address
     * text.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // get last known location,
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            setPlaceLocation(latLng);
            moveCameraTo(latLng);
        } else {
            Logger.warn("LocationPickerActivity", "Last location returned by FusedLocationApi was null");
            showUnknownAddress();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
