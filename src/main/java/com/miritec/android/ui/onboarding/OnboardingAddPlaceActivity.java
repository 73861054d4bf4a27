/*
 * Lets the user name a new place, position it on a map and save it to the active circle. onCreate
 * seeds a Place at the best known location and adds a map only when Google Play Services is
 * available; setupMap, run from onResume and after geocoding, attaches the map once it can be
 * obtained. Two lookups share the place: a reverse lookup started through startAddressLookup and
 * retried by addressListener fills the address text from the place's point, and GeocodeTask turns
 * an address picked with AddressPicker into coordinates and moves the camera. savePlace runs
 * SavePlaceTask, and when finishOnResume is set the next onResume finishes with RESULT_OK and the
 * place id.
 */
package com.miritec.android.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.communication.http.requests.PlaceRequests;
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.OnboardingHelper;
import com.miritec.android.data.UserManager;
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.fue.MapScreen.QuestionsMapActivity;
import com.miritec.android.location.LocationDispatch;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.Place;
import com.miritec.android.places.AddressPicker;
import com.miritec.android.services.UpdateService;
import com.miritec.android.swrve.SwrveConfig;
import com.miritec.android.ui.BackgroundTask;
import com.miritec.android.ui.base.NewBaseFragmentActivity;
import com.miritec.android.ui.map.base.MapConstants;
import com.miritec.android.ui.places.AddPlaceMapLauncher;
import com.miritec.android.utils.Analytics;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.DensityUtils;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class OnboardingAddPlaceActivity extends NewBaseFragmentActivity {

	/**
	 * Latest forward-geocode task; lookupAddress cancels it and replaces it on each new lookup.
	 */
	private GeocodeTask geocodeTask;
	
	boolean addressSet;
	/**
	 * When true, the next onResume finishes with RESULT_OK instead of setting up the map.
	 */
	boolean finishOnResume = false;
	
	private SupportMapFragment mapFragment;
	private GoogleMap map;
	private EditText nameEdit;
	/**
	 * The place being edited; its point, name and coordinates are set here, and it is what
	 * SavePlaceTask sends.
	 */
	Place place;
	/**
	 * Canonical class name of the launching context, compared in onBackPressed to choose the exit
	 * animation.
	 */
	private String startComponent;

    private View skipButton;
	private View saveButton;
	private View.OnClickListener saveListener = new SaveClickListener(this);
    private View.OnClickListener skipListener = new SkipClickListener(this);

    /**
     * Hook passed to SavePlaceTask as the name argument of PlaceRequests.savePlace; this class
     * returns null.
     */
    protected String getPlaceName() {
        return null;
    }
    
	/**
	 * Type passed to SavePlaceTask alongside the name; OTHER here.
	 */
	protected Place.Type getPlaceType() {
		return Place.Type.OTHER;
	}
	
	@Override
	public int getLayout() {
		return R.layout.onboarding_add_place;
	}

	public static void start(Fragment fragment, int requestCodeOfCaller) {
		// The intent is built from the host activity, so EXTRA_START_COMPONENT records the
		// activity's class, not the fragment's.
		fragment.startActivityForResult(createIntent(fragment.getActivity()), requestCodeOfCaller);
		// Enters from the bottom; onBackPressed reverses this when the start component is
		// OnboardingAddPlaceOverviewActivity.
		fragment.getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top);
	}
	
	public static Intent createIntent(Context c) {
		Intent i = new Intent(c, OnboardingAddPlaceActivity.class);
		i.putExtra("EXTRA_START_COMPONENT", c.getClass().getCanonicalName());
		return i;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startComponent = getIntent().getStringExtra("EXTRA_START_COMPONENT");
		ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

		// The place starts at the current member's location or the best fallback, with a default
		// name from resources and the owner's user id.
		LatLng point = resolveStartPoint(CircleStore.getInstance(this).getCurrentMember());
		place = new Place(getString(R.string.add_home_home_name), "", null, MapConstants.radiusArray[1], UserManager.getInstance(this).getUserId());
		place.setPoint(point);

		// A map fragment is added only when Play Services reports SUCCESS; otherwise mapFragment
		// stays null and setupMap does nothing.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			// Initialize Map
			GoogleMapOptions options = new GoogleMapOptions()
										.rotateGesturesEnabled(false)
										.scrollGesturesEnabled(true)
										.tiltGesturesEnabled(false)
										.zoomControlsEnabled(false)
										.zoomGesturesEnabled(true);
			
			// A null point leaves the camera at the map's default position; otherwise it opens at
			// zoom 14.
			if (place.getPoint() != null) {
				options.camera(CameraPosition.fromLatLngZoom(place.getPoint(),
						14));
			}
			
			mapFragment = SupportMapFragment.newInstance(options);
			// commit() runs the transaction later, so the GoogleMap is fetched in setupMap rather
			// than here.
			getSupportFragmentManager().beginTransaction().add(R.id.map_frame, mapFragment).commit();
		} else {
			// Hide the pin since there is no map to center
			findViewById(R.id.place_pin).setVisibility(View.GONE);
			
			// Fallback: show a placeholder instead of the map if Google Play Services is not available.
			(findViewById(R.id.map_placeholder)).setVisibility(View.VISIBLE);
		}

        // The description panel is hidden when the overview feature flag is on or onboarding is
        // already completed; otherwise it shows a localized header chosen by the display language
        // of the default locale.
        if (SwrveConfig.isFeatureEnabled(SwrveConfig.SwrveFeature.OnboardingOverviewsEnable) || OnboardingHelper.hasCompletedOnboarding(this)) {
            findViewById(R.id.place_description_view).setVisibility(View.GONE);
        } else {
            TextView description = (TextView) findViewById(R.id.add_place_description);
            description.setText(SwrveConfig.getLocalizedString(this, Locale.getDefault().getDisplayLanguage(), SwrveConfig.SwrveString.OnboardingAddPlaceHeader));
        }

        radiusView = findViewById(R.id.place_radius);
		
		nameEdit = (EditText)findViewById(R.id.edit_place_name);
        nameEdit.setOnFocusChangeListener(new NameFocusListener(this));
		
		addressView = (TextView)findViewById(R.id.edit_place_address);
		addressView.setOnClickListener(new AddressClickListener(this));
		
		saveButton = findViewById(R.id.button_save);
		saveButton.setOnClickListener(saveListener);

        skipButton = findViewById(R.id.button_skip);
        skipButton.setOnClickListener(skipListener);

	}
	
	/**
	 * Falls back in order: the member's location, LocationDispatch's last location, the newer of
	 * the network and GPS last-known fixes, then a blank Location.
	 */
	private LatLng resolveStartPoint(FamilyMember member) {
		Location l = null;
		if (member != null && member.getLocation() != null) {
			l = member.getLocation();
		}
		if (l == null) {
			l = LocationDispatch.getLastLocation(this);
		}
		if (l == null) {
			LocationManager m = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			Location network = m.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Location gps = m.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (network != null && gps != null) {
				// The newer fix wins: network at time 2000 and GPS at 1500 gives network, and
				// equal times give GPS; with only one fix, that one is used.
				l = (network.getTime() > gps.getTime()) ? network : gps;
			}
			else if (network != null) {
				l = network;
			}
			else {
				l = gps;
			}
		}
		// With no fix from any source, a blank Location is used so MapLocation always receives a
		// non-null location.
		if (l == null) {
			l = new Location("");
		}
		return new MapLocation(l).getPoint();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any retry that addressListener has already posted from restarting the lookup.
		destroyed = true;
		
		if (place != null) {
			place.cancelAddressUpdate(OnboardingAddPlaceActivity.this, addressListener);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request code 1 carries the AddressPicker result; other codes and cancelled picks are
	    // ignored.
	    if(requestCode == 1) {
	        if(resultCode == RESULT_OK) {
	            String addressString = AddressPicker.getAddress(data);
	            addressView.setText(addressString);
	            addressSet = true;
	            
	            // Cancels the place's reverse lookup while it has no address yet, so its result
	            // cannot replace the address the user picked.
	            if (place != null && !place.isAddressSpecified()) {
	            	place.cancelAddressUpdate(this, addressListener);
	            }
	            
	            // Geocodes only real text: it skips the step when the field is disabled, empty or
	            // still shows the loading placeholder, and an empty pick cancels any running
	            // geocode.
	            if (addressView.isEnabled() && !TextUtils.isEmpty(addressString) && !addressString.equals(getString(R.string.loading_address))) {
	            	lookupAddress(addressString);
	            } else if (TextUtils.isEmpty(addressString)) {
	            	cancelGeocode();
	            }
	        }
	    }
	}
	
	TextView addressView;
	private boolean destroyed;
	final void startAddressLookup() {
		// Look up the address of the place's location.
		if (place != null && place.hasValidLocation()) {
			place.startAddressUpdate(this, addressListener);
		}
	}
	
	private final MapLocation.AddressUpdateListener addressListener = new MapLocation.AddressUpdateListener() {
		@Override
		public void onAddressUpdated() {
			// On success the address text is replaced; on failure the lookup is retried every 500
			// ms while the location stays valid and the activity is not destroyed.
			if (place != null && place.isAddressSpecified()) {
				// Address lookup succeeded, update the text
				addressView.setText(place.getReadableAddress());
			} else {
				if (place != null && place.hasValidLocation()) {
					// Lookup failed, try again after a few moments
					addressView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!destroyed) {
								startAddressLookup();
							}
						}
					}, 500);
				}
			}
		}
	};
	
    View radiusView;

    private void lookupAddress(String address) {
    	// Cancelling first keeps an older query from moving the map after a newer one.
    	cancelGeocode();
    	geocodeTask = new GeocodeTask();
    	geocodeTask.execute(address);
    }

    private void cancelGeocode() {
	    // cancel(true) interrupts the worker, and a cancelled AsyncTask calls onCancelled instead
	    // of onPostExecute, so showAddresses is not reached.
	    if (geocodeTask != null && geocodeTask.getStatus() == AsyncTask.Status.RUNNING) {
	    	geocodeTask.cancel(true);
	    }
    }
    
	@Override
	public void onBackPressed() {
		// Back always returns RESULT_CANCELED. Coming from OnboardingAddPlaceOverviewActivity it
		// reverses the bottom entry, coming from QuestionsMapActivity it slides down with no enter
		// animation, and any other caller slides back to the right.
		setResult(RESULT_CANCELED);
		finish();
		if (OnboardingAddFamilyOverviewActivity.class.getCanonicalName().equals(startComponent)) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		} else if (OnboardingAddPlaceOverviewActivity.class.getCanonicalName().equals(startComponent)) {
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_from_bottom);
		} else if (QuestionsMapActivity.class.getCanonicalName().equals(startComponent)) {
			overridePendingTransition(0, R.anim.slide_down_to_bottom);
		} else {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	private BackgroundTask.BackgroundTaskListener<Place> placeCallback = new PlaceSaveCallback(this);

	private GoogleMap.OnCameraChangeListener cameraListener = new CameraChangeListener(this);

	/**
	 * Last save task; savePlace starts a new one only when this is null or done, so repeated taps
	 * cannot send parallel saves.
	 */
	private SavePlaceTask saveTask;
	
	/**
	 * Saves the place on a background thread against the active circle and reports the outcome to
	 * the listener.
	 */
	private static class SavePlaceTask extends BackgroundTask<Void, Place> {

		private Place place;
		private Context context;
		private Circle circle;
		
		public SavePlaceTask(FragmentActivity activity, Place place,
				BackgroundTaskListener<Place> listener, String newPlaceName, Place.Type newPlaceType) {
			super(activity, false, listener);
			// The application context is what the background work uses for the store and the
			// request.
			context = activity.getApplicationContext();
			this.place = place;
            this.placeName = newPlaceName;
            this.placeType = newPlaceType;
			// The place is added to the list from the active circle's getPlaces() here, on the
			// calling thread, before the save request runs.
			Circle circleObj = CircleStore.getInstance(activity).getActiveCircle();
			if (circleObj != null && place != null) {
				circleObj.getPlaces().add(place);
			}
		}
        private String placeName;
        private Place.Type placeType;

		@Override
		protected Place doInBackground(Void... params) {
			return saveInBackground(params);
		}

		/**
		 * Without an active circle in the store, waits for one load of all circles; if there is
		 * still none, the save fails with an ApiException.
		 */
		protected Place saveInBackground(Void... p) {
			Place savedPlace = null;
			try {
			    // Make extra sure circle is already loaded from UpdateService before 
			    // trying to save place
                circle = CircleStore.getInstance(context).getActiveCircle();
                if (circle == null) {
                    UpdateService.requestAllCirclesAndWaitQuietly(context);
                    circle = CircleStore.getInstance(context).getActiveCircle();
                    if (circle == null) throw new ApiException(context);
                }

				if (place != null) {
					// The value from PlaceRequests.savePlace replaces the field and is what the
					// task returns.
					place = PlaceRequests.savePlace(context, place, circle.getId(), placeType, placeName);
				}
				savedPlace = place;
			}
			catch (ApiException e) {
				setException(e);
			}
			return savedPlace;
		}
		
	}
	
	final void savePlace() {
		// Trimmed, so a name of only spaces counts as empty and shows the centered prompt instead
		// of saving.
		String text = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast toast = Toast.makeText(this, R.string.name_your_place, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		if (saveTask == null || saveTask.isDone()) {
			// The name is written into the place before the task starts, so the request sends the
			// typed name.
			place.setName(text);
            saveTask = new SavePlaceTask(this, place, placeCallback, getPlaceName(), getPlaceType());
            saveTask.execute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Logged on every resume, including the one that finishes after a save.
		Analytics.logEvent("create-place-add", new Object[0]);
		
		if (finishOnResume) {
			// The result carries the place id when place is set; otherwise RESULT_OK has no data.
			setResult(RESULT_OK, place!=null ? new Intent().putExtra("EXTRA_PLACE_ID", place.getPid()) : null);
			finish();
		} else {
			setupMap();
		}
	}

	private void setupMap() {
		// Make sure map hasn't been setup yet before doing it
		if (mapFragment!=null && map==null) {
			map = mapFragment.getMap();
			if (map != null) {
				map.setMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(true);
				 
				map.setOnCameraChangeListener(cameraListener);
				
				final int x = getResources().getDimensionPixelSize(R.dimen.grape_margin_x4);
				final int x_off = DensityUtils.dpToPx(this, 10);
				final int y = DensityUtils.dpToPx(this, 60);
				// Insets the map by the margin dimension less 10 dp on the left and right and by
				// 60 dp on the top and bottom, which also shifts where the camera centers.
				map.setPadding(x-x_off, y, x-x_off, y);
			}
		}
	}

    /*
     * Geocode task
     */
    public class GeocodeTask extends AsyncTask<String, Void, List<Address>>
    {
        @Override
        protected List<Address> doInBackground(String... address) {
            // Forward-geocodes the address on a worker thread; the result goes to showAddresses on
            // the UI thread.
            return geocode(address);
        }
        @Override
        protected void onPostExecute(List<Address> result) {
            showAddresses(result);
        }

        protected List<Address> geocode(String... address) {
            List<Address> addresses = null;
            // Short delay so the first geocoding request doesn't happen right when the activity is shown.
            DensityUtils.sleep(500L);
            // Checked after the delay, so a task cancelled during it never calls the Geocoder.
            if (!isCancelled()) {
                Geocoder g = new Geocoder(OnboardingAddPlaceActivity.this, Locale.getDefault());
                try {
                    // Asks for up to 5 matches; showAddresses uses only the first.
                    addresses = g.getFromLocationName(address[0], 5);
                } catch (IOException e) {
                    Logger.d(AddPlaceMapLauncher.class.toString(), e.getLocalizedMessage());
                    Life360SilentException.report(e);
                }
            }
            return addresses;
        }

        protected void showAddresses(List<Address> addresses) {
            // Results are applied only while isRezumed is true.
            if (isRezumed()) {
                if (addresses == null) {
                    Toast toast = Toast.makeText(OnboardingAddPlaceActivity.this, getResources().getString(R.string.unable_to_lookup_address), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // An empty list shows nothing and leaves the place unchanged.
                if (addresses!=null && addresses.size() > 0) {
                Address address = addresses.get(0);
                    place.setLatitude(address.getLatitude());
                    place.setLongitude(address.getLongitude());
                    // setupMap runs first in case the map was not ready yet; zoom 14 matches the
                    // initial camera.
                    setupMap();
                    if (map != null) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), 14));
                    }
                }
            }
        }
    }

}
