/*
 * Shows a map screen for creating or editing one place in a circle: the user pans the map to
 * choose the centre, drags a slider to set the radius, and types a name or picks an address. Three
 * static launchers pack the circle id, plus either an existing PlaceInfo, a default name and type,
 * or a dropped pin, into the Intent that onCreate reads back. Map setup, the slider and the camera
 * listener only start once both onMapReady has run and location permission is granted. Each camera
 * move updates the position and starts a reverse geocode. Saving sends a create or update request,
 * and the activity finishes when the places-updated broadcast arrives or after a four-second
 * delay, whichever comes first.
 */
package com.miritec.android.places;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.GeocodeResponse;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.network.GoogleApiHelper;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.models.UnitOfMeasure;
import com.miritec.utils360.units.UnitConverter;

import java.util.ArrayList;

import lombok.NonNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives camera moves from the GoogleMap and the map itself once MapFragment.getMapAsync
 * completes; most fields below are shared between these callbacks, the slider listener and the
 * network callbacks.
 */
public class PlaceEditActivity extends NewBaseFragmentActivity implements GoogleMap.OnCameraChangeListener, OnMapReadyCallback
{
    /**
     * Request code for the location permission request in onResume; it has the same value as
     * MAP_PERMISSIONS_RESULT_STRING, which is what onRequestPermissionsResult compares against.
     */
    private static final int PERMISSIONS = 200;
    private static final int PICK_ADDRESS = 100;
    private static final int MAP_PERMISSIONS_RESULT_STRING = 200;
    private static final String EXTRA_DEFAULT_PLACE_NAME = "EXTRA_DEFAULT_PLACE_NAME";
    private static final String EXTRA_DEFAULT_PLACE_TYPE = "EXTRA_DEFAULT_PLACE_TYPE";
    /**
     * Request code for PlaceDetailsActivity; any result for it finishes this activity as well.
     */
    private static final int PLACE_DETAILS = 888;
    /**
     * Passed to setResult as the result code, not a request code, so callers see 777 rather than
     * RESULT_OK after a save.
     */
    private static final int REQUEST_PLACE_SAVED = 777;

    private static final String  EXTRA_DROPPED_PIN_LOCATION = "EXTRA_DROPPED_PIN_LOCATION";
    // Default place radius is 304.8m (1000 ft)
    private static final float DEFAULT_CHECK_IN_LOCATION_RADIUS_IN_METER = 304.8f;
    /**
     * The slider's lower end is the smaller of the place's starting radius and this value, so a
     * place already smaller than it keeps its own radius as the minimum.
     */
    private static final float MAX_PLACE_SIZE_FLOOR_VAL_METERS = 76.2f;
    /**
     * Upper end of the slider in meters; the labels set in onCreate show it as 3.21868 km or 2
     * miles.
     */
    private static final float MAX_PLACE_SIZE_METERS = 3218.68f;
    private static final String TAG = "PlaceEditActivity";
    /**
     * True from the moment Save is tapped until a failure resets it; while true, onBackPressed
     * does nothing.
     */
    private boolean saving;
    /**
     * Set only when a new place is created successfully; invalidateGlobalData reads it to decide
     * between a success toast with navigation and a plain finish.
     */
    private boolean saved;
    private PlaceInfo existingPlace;
    private Circle circle;
    private Call<Place> saveCall;

    private String   name;
    private String   address;
    /**
     * Centre of the place; it follows the camera target and starts as (0,0) when no place or pin
     * is given, which setupMap treats as "use the current location".
     */
    private LatLng   position;
    /**
     * Radius in meters, written by the slider listener and sent unchanged in the create or update
     * request.
     */
    private float    radius;
    private float    zoomLevel;
    private GoogleMap map;
    /**
     * Read by onPrepareOptionsMenu; every change is followed by invalidateOptionsMenu so the Save
     * item's enabled state is rebuilt.
     */
    private boolean  saveEnabled = true;

    private EditText nameEdit;
    private TextView addressText;
    private ImageView markerImage;
    private View radiusCircle;
    private TextView radiusText;
    /**
     * Smallest on-screen diameter in pixels the radius circle may have before the slider listener
     * zooms the camera in.
     */
    private int minCircleSize;

    private View progressOverlay;
    private Call<GeocodeResponse> geocodeCall;
    /**
     * Set by setupMap when an address is already known, so that the next reverseGeocode call
     * leaves the shown address alone; reverseGeocode clears it on every call.
     */
    private boolean skipReverseGeocode;
    /**
     * Place built from the create response; invalidateGlobalData opens its details screen when it
     * is set.
     */
    private PlaceInfo savedPlace;

    private boolean onboarding;
    private String defaultName;
    private Place.Type defaultType;

    private int screenWidth;
    /**
     * Location passed by startNewPlaceAtPin; when present it becomes the starting centre and its
     * address is looked up at once.
     */
    private LatLng droppedPin;
    /**
     * Ensures the system permission prompt is shown at most once per activity instance; later
     * resumes without permission show the explanation dialog instead.
     */
    private boolean permissionRequested;
    private boolean   permissionDialogShown;
    private Handler handler;

    /**
     * Launch Place Editor, containing an existing place
     *
     * @param activity Base activity
     * @param requestCode Request code to return on result
     * @param place The place to edit in this activity
     * @param circleId Circle to which this place belongs
     * @param onboarding Is place added from onboarding or not
     * @throws java.lang.NullPointerException if circle id is null
     * @throws java.lang.IllegalArgumentException if context is null
     */
    public static void startWithPlace(@NonNull Activity activity,
                                      int requestCode,
                                      PlaceInfo place,
                                      @NonNull String circleId,
                                      boolean onboarding)
    {
        // Fails fast on a missing activity, because both the Intent and startActivityForResult
        // need it.
        if (activity == null)
        {
            throw new IllegalArgumentException("context cannot be null");
        }

        // Even if this assertion does not stop execution, the check below still returns without
        // launching when circleId is null or empty.
        Preconditions.assertFalse(TextUtils.isEmpty(circleId));

        if (TextUtils.isEmpty(circleId))
        {
            return; // Bail if we got a null/empty circle id
        }

        // The circle id, place and onboarding flag travel as Intent extras under the same keys
        // onCreate reads back.
        Intent intent = new Intent(activity, PlaceEditActivity.class);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        intent.putExtra("EXTRA_PLACE_INFO", place);
        intent.putExtra("EXTRA_IS_ONBOARDING", onboarding);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launch Place Editor. creating a new place
     *
     * @param activity Base activity
     * @param requestCode Request code to return on result
     * @param defaultName Suggested name for the place
     * @param defaultType Suggested type for the place
     * @param circleId Circle to which this place belongs
     * @param onboarding Is place added from onboarding or not
     * @throws IllegalArgumentException if context is null
     */
    public static void startNewPlace(Activity activity,
                                     int requestCode,
                                     String defaultName,
                                     Place.Type defaultType,
                                     String circleId,
                                     boolean onboarding)
    {
        if (activity == null)
        {
            throw new IllegalArgumentException("context cannot be null");
        }

        Preconditions.assertFalse(TextUtils.isEmpty(circleId));

        if (TextUtils.isEmpty(circleId))
        {
            return; // Bail if we got a null/empty circle id
        }

        Intent intent = new Intent(activity, PlaceEditActivity.class);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        intent.putExtra(EXTRA_DEFAULT_PLACE_NAME, defaultName);

        // The type is stored by its id, and onCreate maps it back with Place.Type.fromId; with no
        // type given, the extra is absent and defaultType stays null.
        if (defaultType != null)
        {
            intent.putExtra(EXTRA_DEFAULT_PLACE_TYPE, defaultType.id);
        }

        intent.putExtra("EXTRA_IS_ONBOARDING", onboarding);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launch PlaceEditActivity, creating a new place at dropped pin location
     *
     * @param activity Base activity
     * @param requestCode Request code to return on result
     * @param defaultName Suggested name for the place
     * @param type Suggested type for the place
     * @param circleId Circle to which this place belongs
     * @param pin dropped pin location
     * @throws IllegalArgumentException if context is null
     */
    public static void startNewPlaceAtPin(Activity activity,
                                          int requestCode,
                                          String defaultName,
                                          Place.Type type,
                                          String circleId,
                                          LatLng pin)
    {
        // Unlike the other launchers, no onboarding flag is added here, so onCreate reads it as
        // false.
        if (activity == null)
        {
            throw new IllegalArgumentException("context cannot be null");
        }

        Preconditions.assertFalse(TextUtils.isEmpty(circleId));

        if (TextUtils.isEmpty(circleId))
        {
            return; // Bail if we got a null/empty circle id
        }

        Intent intent = new Intent(activity, PlaceEditActivity.class);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        intent.putExtra(EXTRA_DEFAULT_PLACE_NAME, defaultName);

        if (type != null)
        {
            intent.putExtra(EXTRA_DEFAULT_PLACE_TYPE, type.id);
        }

        // LatLng is stored as a Parcelable extra and read back with getParcelable in onCreate.
        intent.putExtra(EXTRA_DROPPED_PIN_LOCATION, pin);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful address pick is handled; a cancelled pick leaves the address text and
        // any running geocode as they were.
        if (requestCode == PICK_ADDRESS && resultCode == Activity.RESULT_OK)
        {
            String addressName = AddressPicker.getResultAddress(data);
            addressText.setText(addressName);

            // Forward geocoding runs only when the field is enabled (no reverse lookup pending)
            // and the text is a real address rather than the loading placeholder.
            if (addressText.isEnabled() &&
                !TextUtils.isEmpty(addressName) && !addressName.equals(getString(R.string.loading_address)))
            {
                geocodeAddress(addressName);
            }
            else if (TextUtils.isEmpty(addressName))
            {
                // An empty pick clears any pending forward geocode so a stale result cannot move
                // the camera.
                cancelGeocode();
            }
        }
        else if (requestCode == PLACE_DETAILS)
        {
            // Whatever the details screen returns, this editor closes behind it, since the saved
            // place has already been shown.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created on the thread that runs onCreate and used to post finishRunnable with a delay
        // after a successful save.
        handler = new Handler();
        saving = false;
        saved = false;

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            String circleId = extras.getString(".CustomIntent.EXTRA_CIRCLE_ID");
            existingPlace = extras.getParcelable("EXTRA_PLACE_INFO");
            circle = CirclesManager.getInstance(this).getCircle(circleId);
            onboarding = extras.getBoolean("EXTRA_IS_ONBOARDING", false);

            droppedPin = extras.getParcelable(EXTRA_DROPPED_PIN_LOCATION);

            // containsKey separates "no default given" from "default given as null"; only the
            // second becomes an empty string.
            if (extras.containsKey(EXTRA_DEFAULT_PLACE_NAME))
            {
                defaultName = extras.getString(EXTRA_DEFAULT_PLACE_NAME);

                if (defaultName == null)
                {
                    defaultName = "";
                }
            }

            if (extras.containsKey(EXTRA_DEFAULT_PLACE_TYPE))
            {
                // An id that fromId cannot map falls back to OTHER, so defaultType is null only
                // when no type extra was sent.
                defaultType = Place.Type.fromId(extras.getInt(EXTRA_DEFAULT_PLACE_TYPE));

                if (defaultType == null)
                {
                    defaultType = Place.Type.OTHER;
                }
            }
        }

        // Without a circle, neither create nor update can be sent, so the screen closes right
        // away; the return stops the view setup below from running on a finishing activity.
        if (circle == null)
        {
            AppUtils.makeCenteredToast(this, R.string.error_loading_place, Toast.LENGTH_LONG).show();
            finish();
            Preconditions.fail();
            return;
        }

        // Onboarding wins over editing for the title, so an onboarding launch always reads as
        // adding a home.
        if (onboarding)
        {
            Metrics.logEvent("place-createnew", "mode", "fue");
            setTitle(R.string.add_your_home);
        }
        else if (existingPlace == null)
        {
            Metrics.logEvent("place-createnew", "mode", "map");
            setTitle(R.string.add_place);
        }
        else
        {
            setTitle(R.string.edit_place);
        }

        // setup map fragment
        MapFragment mapFragment = (MapFragment) this.getFragmentManager().findFragmentById(R.id.map_place);
        // onMapReady runs later, so map stays null until then and every map use below is guarded
        // or deferred.
        mapFragment.getMapAsync(this);

        // The overlay is added over the whole content and kept hidden until a save request is in
        // flight.
        progressOverlay = getLayoutInflater().inflate(R.layout.progress_overlay, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(progressOverlay, params);
        progressOverlay.setVisibility(View.GONE);

        nameEdit = (EditText) findViewById(R.id.place_name_edit);

        // For an existing place the name is filled from the place further down, so the default
        // name is only used when creating.
        if (existingPlace == null) // if not editing existing place
        {
            nameEdit.setText(defaultName);
        }

        addressText = (TextView) findViewById(R.id.place_address_pick);
        addressText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AddressPicker.launch(PlaceEditActivity.this, PICK_ADDRESS);
                }
            });

        radiusCircle = findViewById(R.id.place_radius);
        markerImage = (ImageView) findViewById(R.id.place_marker);
        radiusText = (TextView) findViewById(R.id.selected_radius_text);

        if (existingPlace != null)
        {
            nameEdit.setText(existingPlace.getName());

            String address = existingPlace.getAddress();

            // A place stored without an address gets one looked up from its coordinates; otherwise
            // the stored address is shown as is.
            if (TextUtils.isEmpty(address))
            {
                reverseGeocode(existingPlace.getLatitude(), existingPlace.getLongitude());
            }
            else
            {
                addressText.setText(address);
            }

            name = existingPlace.getName();
            position = new LatLng(existingPlace.getLatitude(), existingPlace.getLongitude());

            // The field is set from the local address only when the place has one, so an
            // empty-address place leaves it for the reverse geocode callback to fill.
            if (existingPlace.getAddress() != null)
            {
                this.address = address;
            }

            radius = existingPlace.getRadius();
        }
        else if (droppedPin != null)
        {
            radius = DEFAULT_CHECK_IN_LOCATION_RADIUS_IN_METER;
            // The address lookup starts before position is set, using the pin's own coordinates.
            reverseGeocode(droppedPin.latitude, droppedPin.longitude);
            position = new LatLng(droppedPin.latitude, droppedPin.longitude);
        }
        else
        {
            if (onboarding)
            {
                nameEdit.setText(R.string.add_home_home_name);
            }

            radius = DEFAULT_CHECK_IN_LOCATION_RADIUS_IN_METER;
            // (0,0) marks "no position yet": setupMap replaces it with the last known location,
            // and reverseGeocode refuses to look it up.
            position = new LatLng(0, 0);
        }

        // show only for Geofence places
        if (existingPlace == null || existingPlace.isGeofence())
        {
            radiusSlider = (SeekBar) findViewById(R.id.place_radius_slider);

            if (radius >= 0)
            {
                radiusText.setText(UnitConverter.formatGeofenceRadius(this, radius));
            }

            // For the default 304.8 m radius, minRadius is 76.2, sliderMax is 3218.68 - 76.2 =
            // 3142.48, setMax gets 3142 and the starting progress is (int)(304.8 - 76.2) = 228;
            // for a 50 m place, minRadius is 50 and progress starts at 0.
            minRadius = radius < MAX_PLACE_SIZE_FLOOR_VAL_METERS ?
                        radius : MAX_PLACE_SIZE_FLOOR_VAL_METERS;
            sliderMax = MAX_PLACE_SIZE_METERS - minRadius;
            radiusSlider.setMax((int) sliderMax);
            int progress = (int) (radius - minRadius);
            radiusSlider.setProgress(progress);

            // The min and max labels follow the user's unit setting; the min label uses minRadius
            // and so varies per place, while the max labels are fixed text for
            // MAX_PLACE_SIZE_METERS.
            if (UnitOfMeasure.METRIC == UnitConverter.getUnit(this))
            {
                int meters = (int) minRadius;
                ((TextView) findViewById(R.id.place_radius_min_text))
                        .setText(getString(com.miritec.inapppurchase.R.string.distance_x_meter, meters));
                ((TextView) findViewById(R.id.place_radius_max_text))
                        .setText(getString(com.miritec.inapppurchase.R.string.distance_x_km, 3.21868f));
            }
            else
            {
                // Rounded up, so the feet label is never below the converted minimum.
                int feet = (int) Math.ceil(UnitConverter.metersToFeet(minRadius));
                ((TextView) findViewById(R.id.place_radius_min_text))
                        .setText(getString(com.miritec.inapppurchase.R.string.distance_x_ft, feet));

                ((TextView) findViewById(R.id.place_radius_max_text))
                        .setText(getString(com.miritec.inapppurchase.R.string.distance_x_mile, 2));
            }

            // The slider stays disabled until there is both a map and location permission. Its
            // listener animates the map camera.
            radiusSlider.setEnabled(false);
        }
        else
        {
            // Without the slider, radiusSlider stays null, which the permission and map callbacks
            // check before wiring a listener.
            findViewById(R.id.radius_slider_container).setVisibility(View.GONE);
        }

        int circleLineWeight = AppUtils.dpToPx(getResources(), 4);
        // The circle must fit a 40 dp marker plus a 4 dp line on each side; at a density of 2 that
        // is 80 + 2 × 8 = 96 px.
        minCircleSize = AppUtils.dpToPx(getResources(), 40) + circleLineWeight * 2;

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Width in pixels beyond which the slider listener zooms the camera out.
        screenWidth = outMetrics.widthPixels;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so coming back from the settings screen rechecks the permission.
        if (!AndroidUtils.isLocationPermissionGranted(this))
        {
            if (!permissionRequested)
            {
                permissionRequested = true;
                ArrayList<String> ungrantedPermissionsList = new ArrayList<>();
                ungrantedPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                MetricsApi.trackPermissionsRequested(getApplicationContext(), ungrantedPermissionsList);
                // The result comes back to onRequestPermissionsResult with request code 200.
                ActivityCompat.requestPermissions(this,ungrantedPermissionsList.toArray(new String[0]),PERMISSIONS);
            }
            else if (!permissionDialogShown)
            {
                showLocationPermissionDialog(this);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MAP_PERMISSIONS_RESULT_STRING)
        {
            // A denied or empty result (an interrupted request returns no entries) leads to the
            // explanation dialog, whose buttons both close this screen.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                showLocationPermissionDialog(this);
            }
            else if (grantResults.length > 0)
            {
                // Permission now granted; setupMap logs and returns if the map is not ready yet,
                // in which case onMapReady does the same wiring later.
                setupMap();
                if (map != null && radiusSlider != null)
                {
                    radiusSlider.setOnSeekBarChangeListener(seekBarListener);
                    radiusSlider.setEnabled(true);
                }
            }
        }
    }

    private void showLocationPermissionDialog(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The message says "add" or "edit" depending on whether an existing place was passed in.
        final int permissionString = (existingPlace == null) ?
                R.string.location_permission_off_to_add_place :
                R.string.location_permission_off_to_edit_place;
        builder.setTitle(R.string.location_permission_off_dialog_title)
               .setMessage(permissionString)
               .setNegativeButton(R.string.not_now,new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    })
               .setPositiveButton(R.string.change, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Opens this app's own settings page, found through its package name,
                            // so the user can grant location access there.
                            Uri uri = Uri.parse("package:" + context.getPackageName());
                            intent.setData(uri);
                            context.startActivity(intent);
                            finish();
                        }
                    })
               .setCancelable(false);
        builder.create().show();
        // Keeps onResume from stacking a second dialog on later resumes.
        permissionDialogShown = true;
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        // Stored even without permission so onRequestPermissionsResult can finish the setup once
        // access is granted.
        this.map = map;

        if (AndroidUtils.isLocationPermissionGranted(this))
        {
            setupMap();
            // The slider starts disabled in onCreate; it is enabled only here or after a granted
            // permission, once both map and permission exist.
            if (radiusSlider != null)
            {
                radiusSlider.setOnSeekBarChangeListener(seekBarListener);
                radiusSlider.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Runs again after every invalidateOptionsMenu, so Save is greyed out from the tap until
        // the request ends.
        menu.findItem(R.id.action_save).setEnabled(saveEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_save)
        {
            // Setting saving blocks back navigation, and disabling Save prevents a second request
            // while this one is pending.
            saving = true;
            saveEnabled = false;
            invalidateOptionsMenu();
            savePlace();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // While a save is pending, back is ignored so the request cannot be cut off by leaving.
        if (!saving)
        {
            super.onBackPressed();
            if (onboarding)
            {
                Metrics.logEvent("fue-addplace-tool-action", "action", "exit");
            }
        }
    }

    private void savePlace()
    {
        // Trimmed so a name made only of spaces counts as empty and is rejected.
        name = nameEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name))
        {
            AppUtils.makeCenteredToast(this, R.string.name_your_place, Toast.LENGTH_LONG).show();
            saveEnabled = true;
            invalidateOptionsMenu();
            return;
        }

        // if we are updating an existing place
        if (existingPlace != null)
        {
            // An update is sent only when the position moved by LocationInfoCollector's measure,
            // the name changed or the radius changed; otherwise the screen just closes with no
            // request.
            if (LocationInfoCollector.isPositionChanged(existingPlace.getLatitude(), existingPlace.getLongitude(),
                                                        position.latitude, position.longitude)||
                !name.equals(existingPlace.getName()) ||
                radius != existingPlace.getRadius())
            {
                progressOverlay.setVisibility(View.VISIBLE);

                // The current address field is sent with the update; the create call below sends
                // no address.
                saveCall = Life360Platform.getInterface(this).updatePlace(circle.getId(),
                                                                          existingPlace.getId(),
                                                                          name,
                                                                          position.latitude,
                                                                          position.longitude,
                                                                          radius,
                                                                          address);
                saveCall.enqueue(saveCallback);
            }
            else
            {
                finish();
            }

        }
        else // add a new place
        {
            progressOverlay.setVisibility(View.VISIBLE);

            // The type is inferred from the name; an inferred OTHER gives way to the caller's
            // default type, so a name that maps to a known type overrides the default.
            Place.Type type = Place.getType(getResources(), name);

            if (type == Place.Type.OTHER && defaultType != null)
            {
                type = defaultType;
            }

            saveCall = Life360Platform.getInterface(this).createPlace(circle.getId(),
                                                                      name,
                                                                      position.latitude,
                                                                      position.longitude,
                                                                      radius,
                                                                      type.id);
            saveCall.enqueue(saveCallback);
        }
    }

    private void setupMap()
    {
        // Reached from onRequestPermissionsResult when the map is not ready yet; onMapReady calls
        // this again once it is.
        if (map == null)
        {
            L360Log.logError(TAG,"GoogleMap object not available, this function is possibly called before onMapRead callback.");
            return;
        }

        // Removes anything drawn earlier, since this can run again after a later permission grant.
        map.clear();
        map.getUiSettings().setMapToolbarEnabled(false);
        // Needs location permission, which both callers check first.
        map.setMyLocationEnabled(true);
        map.setOnCameraChangeListener(this);

        // Only the (0,0) marker from onCreate is replaced; if no last location is known, the map
        // stays centred on (0,0).
        if (position.equals(new LatLng(0, 0)))
        {
            MapLocation lastLoc = LocationInfoCollector.getCurrentMapLocation(this);

            if (lastLoc != null)
            {
                position = new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude());
            }
        }

        // The zoom is derived from latitude and radius so the circle fits on screen, with 18
        // passed as the third argument.
        zoomLevel = MapZoomUtils.computeZoomLevel((float)position.latitude, radius, 18.0f);

        updateRadiusCircle();
        updateMarker();

        // With a known address, the camera move below would trigger a reverse geocode that
        // overwrites it; the flag makes that next lookup be skipped.
        if (!TextUtils.isEmpty(address))
        {
            skipReverseGeocode = true;
            addressText.setText(address);
        }

        CameraUpdate upd = CameraUpdateFactory.newLatLngZoom(position, zoomLevel);
        map.moveCamera(upd);
    }

    @Override
    public void onCameraChange(CameraPosition pos)
    {
        LatLng newPos = pos.target;

        // The place centre always follows the camera target, so panning the map is how the user
        // moves the place.
        position = newPos;

        // The circle and marker are resized only on a zoom change; a pure pan keeps the same
        // on-screen size.
        if (pos.zoom != zoomLevel)
        {
            zoomLevel = pos.zoom;

            updateRadiusCircle();
            updateMarker();
        }

        reverseGeocode(newPos.latitude, newPos.longitude);
    }

    private void reverseGeocode(double lat, double lon)
    {
        // Lookups are skipped once after setupMap and while the address field has input focus, so
        // typing is not overwritten.
        if (!skipReverseGeocode && !addressText.isInputMethodTarget())
        {
            if(lat == 0.0 && lon == 0.0)
            {
                L360Log.logError(TAG, "Pass on reverse geocoding (0,0) location");
            }
            else
            {
                // Disabling the field also blocks onActivityResult from starting a forward geocode
                // until the lookup callback re-enables it.
                addressText.setEnabled(false);
                addressText.setText(R.string.loading_address);
                GoogleApiHelper.reverseGeocode(this, lat, lon, reverseGeocodeCallback);
            }
        }

        // Cleared on every call, so the skip lasts for exactly one lookup.
        skipReverseGeocode = false;
    }

    private int updateRadiusCircle()
    {
        // Diameter is radius × 2 turned into a screen size at this latitude and zoom, then passed
        // through dpToPx; the result in pixels is both the view size and the return value.
        int circleSize = AppUtils.dpToPx(this,
                                AppUtils.metersToPixels(radius * 2, position.latitude, zoomLevel));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) radiusCircle.getLayoutParams();
        params.width = params.height = circleSize;
        radiusCircle.setLayoutParams(params);

        return circleSize;
    }

    private void updateMarker()
    {
        // Reads the current text so the marker icon reflects an edited name; this also overwrites
        // the name field before saving does.
        name = nameEdit.getText().toString().trim();
        boolean isGeofence = (existingPlace == null || existingPlace.isGeofence());

        Bitmap icon = PlaceIconFactory.createPlaceIcon(getResources(), name, isGeofence, false, 40, 4);
        markerImage.setImageBitmap(icon);
    }

    private void geocodeAddress(String address)
    {
        // Cancels any earlier forward geocode before starting a new one.
        cancelGeocode();
        GoogleApiHelper.geocode(this, address, geocodeCallback);
    }

    private void cancelGeocode()
    {
        // Only a call that has not run yet is cancelled; the reference is cleared either way.
        if (geocodeCall != null && !geocodeCall.isExecuted())
        {
            geocodeCall.cancel();
        }

        geocodeCall = null;
    }

    @Override
    protected void invalidateGlobalData(Intent bundle)
    {
        // Runs either from the broadcast listed in getGlobalActionListenerList or from
        // finishRunnable; removing the pending runnable keeps the finish logic from running twice.
        if (handler != null)
        {
            handler.removeCallbacks(finishRunnable);
        }
        // A new place was created: show success and either finish or open its details.
        if (saved)
        {
            progressOverlay.setVisibility(View.GONE);
            AppUtils.makeCenteredToast(this, R.string.place_saved, Toast.LENGTH_LONG).show();

            // clear the flag
            saved = false;

            // Onboarding, or a missing saved place, ends the flow here instead of opening the
            // details screen.
            if (onboarding || savedPlace == null)
            {
                finish();
            }
            else
            {
                // Its result comes back as PLACE_DETAILS and finishes this activity.
                PlaceDetailsActivity.start(this, PLACE_DETAILS, savedPlace, circle.getId());
            }
        }
        else if (saving)
        {
            saving = false;
            progressOverlay.setVisibility(View.GONE);
            finish();
        }
    }

    @Override
    protected String[] getGlobalActionListenerList()
    {
        return new String[] { ".UpdateService.ACTION_PLACES_UPDATED" };
    }

    /**
     * Posted 4 seconds after a successful save so the screen closes even if no places-updated
     * broadcast arrives.
     */
    Runnable finishRunnable = new Runnable()
    {
        @Override
        public void run()
    {
        onDelayedFinish();
    }
    };

    private void onDelayedFinish()
    {
        invalidateGlobalData(null);
    }

    @Override
    public void onStop()
    {
        // Leaving the screen cancels an in-flight save and the delayed finish, so no callback acts
        // on a stopped activity.
        if (saveCall != null)
        {
            saveCall.cancel();
        }
        if (handler != null)
        {
            handler.removeCallbacks(finishRunnable);
        }
        super.onStop();
    }

    @Override
    public int getLayout()
    {
        return R.layout.place_edit_layout;
    }

    /**
     * Null when the radius controls are hidden for a non-geofence place.
     */
    private SeekBar radiusSlider;
    /**
     * Slider range in meters above minRadius; setMax receives it truncated to an int.
     */
    private float sliderMax;
    /**
     * Radius in meters at slider position 0.
     */
    private float minRadius;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // progress 0 maps to the minimum radius
            float meters = progress == 0 ?
                           minRadius : progress + minRadius;

            radiusText.setText(UnitConverter.formatGeofenceRadius(PlaceEditActivity.this, meters));
            radius = meters;

            // The returned pixel diameter decides whether the camera must zoom to keep the circle
            // visible.
            float circleSize = updateRadiusCircle();
            // At 96 px minimum, a circle of 91 px or less zooms in by 2 levels; anything wider
            // than the screen zooms out by 1. The new zoom level then reaches onCameraChange,
            // which resizes the circle again.
            if (circleSize + 5 <= minCircleSize)
            {
                zoomLevel = zoomLevel + 2;
                CameraUpdate upd = CameraUpdateFactory.newLatLngZoom(position, zoomLevel);
                // map is non-null here because this listener is only attached after map and
                // permission are both available.
                map.animateCamera(upd);
            }
            else if (circleSize > screenWidth)
            {
                zoomLevel = zoomLevel - 1;
                CameraUpdate upd = CameraUpdateFactory.newLatLngZoom(position, zoomLevel);
                map.animateCamera(upd);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    };

    private GoogleApiHelper.GeocodeCallback reverseGeocodeCallback = new GoogleApiHelper.GeocodeCallback()
    {
        @Override
        public void onResponse(Address address)
        {
            // On success both the shown text and the address field, later sent in updates, take
            // the formatted address.
            if (address != null)
            {
                String addressString = GeocodeResponse.getAddressString(address);
                addressText.setText(addressString);
                PlaceEditActivity.this.address = addressString;
            }
            else
            {
                L360Log.logError(TAG, "Unable to marshall response from GeocodeResponse object");
                addressText.setText(com.miritec.inapppurchase.R.string.unknown_address);
            }

            // Re-enabled on every outcome so the user can pick an address again.
            addressText.setEnabled(true);
        }

        @Override
        public void onError(final String error)
        {
            L360Log.logError(TAG, "Reverse geocoding failed, error: " + error);

            // A server error text is shown as is, with a generic message only when it is empty.
            final String message = TextUtils.isEmpty(error) ? PlaceEditActivity.this
                                                      .getString(R.string.unable_to_lookup_address) : error;

            AppUtils.makeCenteredToast(PlaceEditActivity.this, message,
                                                     Toast.LENGTH_LONG).show();

            addressText.setText(com.miritec.inapppurchase.R.string.unknown_address);
            addressText.setEnabled(true);
        }
    };

    private GoogleApiHelper.GeocodeCallback geocodeCallback = new GoogleApiHelper.GeocodeCallback()
    {
        @Override
        public void onResponse(Address address)
        {
            if (address != null)
            {
                // Moving the camera to the geocoded point at zoom 18 triggers onCameraChange,
                // which sets position and runs a reverse geocode of its own.
                position = new LatLng(address.getLatitude(), address.getLongitude());

                if (map != null)
                {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 18.0f));
                }
            }
            else
            {
                L360Log.logError(TAG, "Unable to marshall response from GeocodeResponse object");
                AppUtils.makeCenteredToast(
                                                         PlaceEditActivity.this,
                                                         getResources().getString(R.string.unable_to_lookup_address),
                                                         Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(final String error)
        {
            AppUtils.makeCenteredToast(PlaceEditActivity.this,
                                                     getResources().getString(R.string.unable_to_lookup_address),
                                                     Toast.LENGTH_LONG).show();
        }
    };

    private retrofit2.Callback<Place> saveCallback =
            new retrofit2.Callback<Place>()
        {
            @Override
            public void onResponse(Call<Place> call,
                                   Response<Place> response)
            {
                String msg = null;

                if (response.isSuccessful())
                {
                    // Success is logged with logError, which is the only logging call used in this
                    // class.
                    L360Log.logError(TAG, "Place data saved");

                    Intent intent = new Intent();

                    Place place = response.body();

                    // For an edit, the result Intent carries a PlaceInfo built from the existing
                    // place with the edited name, address, position and radius.
                    if (existingPlace != null)
                    {
                        Metrics.logEvent("place-edit-save",
                                         "type", existingPlace.isGeofence() ? "geofence" : "checkinplace");
                        intent.putExtra("EXTRA_PLACE_INFO",
                                        new PlaceInfo(existingPlace.getId(),
                                                      existingPlace.getSource(),
                                                      existingPlace.getSourceId(),
                                                      existingPlace.getOwnerId(), name,
                                                      address,
                                                      position.latitude,
                                                      position.longitude,
                                                      radius,
                                                      existingPlace.getSelectionType(),
                                                      existingPlace.getTypes(),
                                                      existingPlace.getPriceLevel(),
                                                      existingPlace.getWebsite()));
                        // The returned place is added to the circle's list before the circle
                        // update is started.
                        circle.getPlaces().add(place);

                        UpdateService.startCircleUpdate(PlaceEditActivity.this, circle);
                        setResult(REQUEST_PLACE_SAVED, intent);
                        // For edits, saved stays false, so when invalidateGlobalData runs, its
                        // saving branch closes the screen.
                        handler.postDelayed(finishRunnable, 4000);
                    }
                    else
                    {
                        // Marks the create as done so invalidateGlobalData shows the success toast
                        // and the details screen.
                        saved = true;
                        Metrics.logEvent("place-add-save");
                        InAppMessaging.onPlaceAdded(PlaceEditActivity.this);
                        if (onboarding)
                        {
                            Metrics.logEvent("fue-addplace-tool-action", "action", "yes");
                        }

                        circle.getPlaces().add(place);
                        UpdateService.startCircleUpdate(PlaceEditActivity.this, circle);
                        PlacesSyncService.enqueueSyncAlerts(PlaceEditActivity.this, circle.getId(), true);

                        // An unspecified address is stored as an empty string in the PlaceInfo.
                        String address = place.isAddressSpecified() ?
                                         place.getAddress() : "";
                        // Built from the server's response rather than local fields, so the
                        // details screen shows what was actually stored.
                        savedPlace = new PlaceInfo(place.getPid(),
                                                   "l",
                                                   place.getPid(),
                                                   place.getOwnerUserId(),
                                                   place.getName(),
                                                   address,
                                                   place.getLatitude(),
                                                   place.getLongitude(),
                                                   place.getRadius(),
                                                   "g", null, -1, null);
                        intent.putExtra("EXTRA_PLACE_INFO", savedPlace);
                        setResult(REQUEST_PLACE_SAVED, intent);
                        handler.postDelayed(finishRunnable, 4000);
                    }
                }
                else
                {
                    // Handle error
                    msg = Life360Platform.getErrorMessage(PlaceEditActivity.this, response);
                    L360Log.logError(TAG, "Error in response. Place data not saved! Error: " + msg);
                    // Falls back to a generic message when the server gives none, so the toast is
                    // never blank.
                    if (TextUtils.isEmpty(msg))
                    {
                        msg = getString(com.miritec.inapppurchase.R.string.generic_processing_error);
                    }
                    // Clearing both flags re-enables back navigation and stops a late broadcast
                    // from treating this as a save.
                    saving = false;
                    saved = false;
                    progressOverlay.setVisibility(View.GONE);
                    AppUtils.makeCenteredToast(PlaceEditActivity.this,
                                                             msg,
                                                             Toast.LENGTH_LONG).show();
                }

                // reload save button
                saveEnabled = true;
                invalidateOptionsMenu();
            }

            @Override
            public void onFailure(Call<Place> call, Throwable t)
            {
                L360Log.logError(TAG, "Updating place data failed, error: " + t.toString());
                // A transport failure unblocks back navigation and shows the throwable's message.
                saving = false;
                AppUtils.makeCenteredToast(PlaceEditActivity.this, t.getMessage(),
                                                         Toast.LENGTH_LONG).show();
                progressOverlay.setVisibility(View.GONE);
                // reload save button
                saveEnabled = true;
                invalidateOptionsMenu();
            }
        };
}
