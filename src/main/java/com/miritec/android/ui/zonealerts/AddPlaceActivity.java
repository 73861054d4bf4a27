/*
 * Lets the user create a new circle place or edit an existing one on a map, choosing its centre,
 * name and radius. The presence of the PLACE_OBJECT intent extra selects edit mode; it is checked
 * in setupViews, setupRadiusSeekBar, onStart and elsewhere. The working GeofencePlace lives in the
 * place field, and setPlaceLocation rebuilds it whenever the location changes. Once the location
 * service connects, GeofenceRequester loads the circle's other places, which come back through
 * onPlacesLoaded and are drawn with the edited place in placeOverlay. While the screen is resumed,
 * a broadcast PendingIntent for LOCATION_ACTION is registered with the location service, and
 * placeReceiver listens for that same action.
 */
package com.miritec.android.ui.zonealerts;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.miritec.AddressEditorListener;
import com.miritec.AddressLookupCallback;
import com.miritec.AppUtils;
import com.miritec.CancelClickListener;
import com.miritec.DeleteClickListener;
import com.miritec.GeofenceListener;
import com.miritec.GeofenceMarkers;
import com.miritec.GeofenceOverlayItem;
import com.miritec.GeofenceRequester;
import com.belroria.android.friendlocator.R;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.Analytics;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.MapLayoutListener;
import com.miritec.MapPanZoomListener;
import com.miritec.MyLocationClickListener;
import com.miritec.PlaceDeleteConfirmer;
import com.miritec.PlaceUpdateReceiver;
import com.miritec.RadiusSeekBarListener;
import com.miritec.SaveClickListener;
import com.miritec.SearchClickListener;
import com.miritec.ZoneNameEditorListener;
import com.miritec.ZoneOverlay;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.data.geofence.GeofenceAlert;
import com.miritec.android.data.geofence.GeofencePlace;
import com.miritec.android.data.geofence.GeofenceViolation;
import com.miritec.android.location.LocationDispatch;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.ui.BaseMapActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPlaceActivity extends BaseMapActivity implements GeofenceListener {
	
	/**
	 * Working place; null until setPlaceLocation builds one or the PLACE_OBJECT extra supplies
	 * one.
	 */
	public GeofencePlace place = null;
	protected GeofenceRequester geofenceRequester;
	
	/**
	 * Selectable radii in metres, one per seek-bar stop; index i maps to progress i * 25, so the
	 * five entries sit at progress 0, 25, 50, 75 and 100.
	 */
	public float[] radiusSteps =
		new float[] {
			152.4f,    // 500 feet
			304.8f,    // 1,000 feet
			804.672f,  // .5 mi
			1609.344f, // 1 mi
			3218.688f, // 2 mi
		};
	/**
	 * Matches the progress spacing of 25 per radius step that setupRadiusSeekBar uses.
	 */
	public float radiusStep = 25.0f;
	/**
	 * Index 1 (304.8 m) is also the radius that setupRadiusSeekBar and setPlaceLocation read
	 * directly through radiusSteps[1].
	 */
	public int defaultRadiusIndex = 1;
	private ZoneMapView mapView;
	private ZoneOverlay placeOverlay;
	private Drawable starIcon;
	/**
	 * Owner user id given to every GeofencePlace built here; stays empty unless the MEMBER_ID
	 * extra or onLocationServiceConnected fills it.
	 */
	protected String memberId = "";
	protected PlaceUpdateReceiver placeReceiver;
	private Circle circle;
	private FamilyMember activeMember;
	/**
	 * Other places of the circle keyed by pid, excluding the place being edited; onPlacesLoaded
	 * replaces the whole map.
	 */
	public Map<String, GeofencePlace> nearbyPlaces = new HashMap<String, GeofencePlace>();
	public boolean searching = false;
	private EditText addressEdit;
	protected AddressLookupCallback addressCallback = null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get a handle to the drawer controller
		drawerController = new DrawerController(this, DrawerItem.places_drawer_item.ordinal(), R.layout.add_your_zone);
		
		// Default result for the caller; onActivityResult replaces it with 112 or 200.
		setResult(201);
		
		setupViews();
		
		placeReceiver = new PlaceUpdateReceiver(this, null);
		addressCallback = new AddressLookupCallback(this);
		
		// Uses the same action string as createBroadcastIntent, so location updates sent through
		// that PendingIntent reach placeReceiver.
		IntentFilter intentFilter = new IntentFilter("com.miritec.android.ui.LOCATION_ACTION");		
		registerReceiver(placeReceiver, intentFilter);	
	}
	
	protected void updateTitle() {
    	// Picks the action bar title by mode; setupViews calls this first and then calls setTitle
    	// again with its own add or edit string.
    	if (getIntent().hasExtra("com.miritec.ui.PLACE_OBJECT"))
    	{	
    		drawerController.setupActionBar(R.string.edit_place);
    		setTitle(R.string.edit_place);    		
    	}    	
    	else
    	{
    		drawerController.setupActionBar(R.string.add_place);
    		setTitle(R.string.add_place);
    	}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		// The home button just closes the screen, keeping whatever result is currently set.
		if (itemId == android.R.id.home) {
			finish();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Rebuilds placeOverlay from nearbyPlaces and appends it to the map's overlays if it is not
	 * already there. refreshMap clears the overlay list first.
	 */
	private void drawPlaceOverlays() {
		placeOverlay.clearItems();
		// Each nearby place gets its own marker chosen by GeofenceMarkers.
		for (String pid : nearbyPlaces.keySet()) {
			GeofencePlace p = nearbyPlaces.get(pid);
			GeofenceOverlayItem item = new GeofenceOverlayItem(circle, p);
			item.setMarker(GeofenceMarkers.getMarker(this, p));
			placeOverlay.addItem(item);
		}

		List<Overlay> overlays = mapView.getOverlays();

		// Add the place overlays
		if (!overlays.contains(placeOverlay)) {
			overlays.add(placeOverlay);
		}
		mapView.invalidate();
	}
	
	/**
	 * Wipes every map overlay, not only placeOverlay, then redraws the nearby places and re-adds
	 * the edited place through setPlaceLocation, which rebuilds place at its current location with
	 * the default radius.
	 */
	private void refreshMap() {
		if (place != null) {			
			mapView.getOverlays().clear();
			drawPlaceOverlays();
			mapView.invalidate();
			setPlaceLocation(place.getLocation());
		}
	}
	
	private void setupViews() {
		// Update the title so it shows
		// correctly
		updateTitle();		
		
		mapView = (ZoneMapView)findViewById(R.id.zoneMapView);	
		mapView.setSatellite(false);
		
		starIcon = getResources().getDrawable(android.R.drawable.star_off);
		// The star is made fully transparent before it is handed to ZoneOverlay as its drawable.
		starIcon.setAlpha(0);
		placeOverlay = new ZoneOverlay(starIcon, this);
		
		addressEdit = (EditText)findViewById(R.id.edit_address);
		
		if (getIntent().hasExtra("com.miritec.ui.MEMBER_ID"))
		{
			memberId = getIntent().getStringExtra("com.miritec.ui.MEMBER_ID");
		}
				
		// Runs before place is set; setupRadiusSeekBar reads the place to edit straight from the
		// intent rather than from the field.
		setupRadiusSeekBar();		
		
		if (!getIntent().hasExtra("com.miritec.ui.PLACE_OBJECT"))
		{
			setTitle(R.string.geofence_add_your_place);
			Location loc;
			// With a CENTER_LOCATION extra the map is centred there at its current zoom, since
			// centerMap treats 0 as no zoom change; otherwise the last known location is used
			// without moving the map.
			if (getIntent().hasExtra("com.miritec.ui.CENTER_LOCATION"))
			{
				loc = (Location)getIntent().getParcelableExtra("com.miritec.ui.CENTER_LOCATION");
				centerMap(loc, 0);
			} else {
				loc = LocationDispatch.getLastLocation(this);
			}
			setPlaceLocation(loc);
		}
		else
		{
			setTitle(R.string.geofence_edit_your_place);
			// The circle field is still null at this point, because it is only read in onStart,
			// which runs after onCreate.
			place = (GeofencePlace)getIntent().getParcelableExtra("com.miritec.ui.PLACE_OBJECT");
			
			if (place != null) {
				centerMap(place.getLocation(), 0);
				
				EditText txtName = (EditText)findViewById(R.id.edit_zone_name);
				txtName.setText(place.getName());
				// Puts the cursor after the last character of the name.
				txtName.setSelection(place.getName().length());
				
				placeOverlay.clearItems();

				// We show the edit view
				GeofenceOverlayItem item = new GeofenceOverlayItem(circle, place);								
				
				placeOverlay.addItem(item);
				
				List<Overlay> overlays = mapView.getOverlays();

				// Add the place overlays
				overlays.add(placeOverlay);
				mapView.invalidate();
			}						
		}
					
		MapPanZoomListener listener = new MapPanZoomListener(this);
		mapView.setOnPanAndZoomListener(listener);
		
		TextView txtTip = (TextView)findViewById(R.id.tipTextView);
		txtTip.setText(Html.fromHtml("<b>Enter an address</b> or <b>drag the map</b> to find your Place"));
		
		
		Button btnSearch = (Button)findViewById(R.id.searchButton);
		btnSearch.setOnClickListener(new SearchClickListener(this));

		Button btnCancel = (Button)findViewById(R.id.cancelButton);
		btnCancel.setOnClickListener(new CancelClickListener(this));

		Button btnSave = (Button)findViewById(R.id.saveButton);
		btnSave.setOnClickListener(new SaveClickListener(this));
		
	    PlaceDeleteConfirmer deleteAlertConfirmer = new PlaceDeleteConfirmer(this);
		Button zoneDeleteButton = (Button)findViewById(R.id.deleteButton);
		zoneDeleteButton.setOnClickListener(new DeleteClickListener(this, deleteAlertConfirmer));
		
		// Cancel is offered only for a new place, and Delete only for an existing one.
		if (!getIntent().hasExtra("com.miritec.ui.PLACE_OBJECT")) {
			btnCancel.setVisibility(Button.VISIBLE);
			zoneDeleteButton.setVisibility(Button.GONE);
		} else {
			btnCancel.setVisibility(Button.GONE);
			zoneDeleteButton.setVisibility(Button.VISIBLE);
		}
		
		Button btnMyLoc = (Button)findViewById(R.id.myLocationButton);
		btnMyLoc.setOnClickListener(new MyLocationClickListener(this));
		
		EditText txtName = (EditText)findViewById(R.id.edit_zone_name);
		txtName.setOnEditorActionListener(new ZoneNameEditorListener(this));
	
		addressEdit.setOnEditorActionListener(new AddressEditorListener(this));

		ZoneMapView content = (ZoneMapView) this.findViewById(R.id.zoneMapView);
		// Registered on the map view's global layout callback, which fires after layout passes.
		content.getViewTreeObserver().addOnGlobalLayoutListener(new MapLayoutListener(this, content));

		View leftMenuLayout = findViewById(R.id.addYourZoneMainLayout);
		@SuppressWarnings("unused")
		ViewTreeObserver rootViewTreeObserver = leftMenuLayout.getViewTreeObserver();		
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (!getIntent().hasExtra("com.miritec.ui.PLACE_OBJECT"))
		{
			Analytics.trackEvent("geofence-addplace");
		}
		else
		{
			Analytics.trackEvent("geofence-editplace");					
		}
		
		Intent startIntent = getIntent();

		// circle and activeMember are read here, after setupViews has already built its overlay
		// items; an ACTIVE_MEMBER extra overrides the member looked up in the circle by the active
		// user id.
		if (startIntent.hasExtra("com.miritec.ui.CIRCLE")) {
			circle = (Circle)getIntent().getParcelableExtra("com.miritec.ui.CIRCLE");
			if (circle != null) {
				activeMember = circle.getFamilyMember(AppUtils.getActiveUserId(this));
			}
		}
		
		// Set the active member if needed
		if (startIntent.hasExtra("com.miritec.ui.ACTIVE_MEMBER")) {
			activeMember = (FamilyMember)startIntent.getParcelableExtra("com.miritec.ui.ACTIVE_MEMBER");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 112 sends the place back with result 112, and any other request reports
		// 200; the screen finishes in both cases.
		if (requestCode == 112) {
			sendResult();
		} else {
			setResult(200);
		}
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists, so
		// registration happens only when the service is bound and none is live; because onPause
		// cancels it, each resume after a pause registers it again.
		PendingIntent p = this.createBroadcastIntent(PendingIntent.FLAG_NO_CREATE);
		if (locationService != null && p == null) {		
			try {
				locationService.registerLocationIntent(this.createBroadcastIntent(PendingIntent.FLAG_CANCEL_CURRENT));
			} catch (RemoteException e) {
				Logger.error("AddPlaceActivity", "Unable to setup location", e);
			}
		}
		setActiveState(this, true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling the PendingIntent stops location broadcasts to this screen while it is not in
		// front.
		PendingIntent p = this.createBroadcastIntent(PendingIntent.FLAG_NO_CREATE);
		if (p != null) {
			p.cancel();
		}
		setActiveState(this, false);
	}	
	
	@Override
	protected void onDestroy() {
		if (placeReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that case is ignored.
			try {
				unregisterReceiver(placeReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
		// Cancels any address lookup that startAddressLookup began with the same callback.
		if (this.addressCallback != null && place != null) {
			place.cancelAddressUpdate(this, this.addressCallback);
		}		
		super.onDestroy();		
	}
	
	@Override
	protected void onLocationServiceConnected() {
		try {	
			FamilyMember member = activeMember;
			// Places are loaded only when both the active member from onStart and the working
			// place are known.
			if (member != null && place != null) {
						
				if (TextUtils.isEmpty(this.memberId)) {
					this.memberId = member.getUserID();
				}

				// A new place (empty pid) with no explicit centre is moved to the member's own
				// location at zoom 16.
				if (TextUtils.isEmpty(place.getPid()) && !getIntent().hasExtra("com.miritec.ui.CENTER_LOCATION")) {
					centerOnMember(member);
				}
			
				// onPlacesLoaded releases and nulls the requester, so a later connection creates a
				// fresh one.
				if (geofenceRequester == null) {
					geofenceRequester = new GeofenceRequester(this, this);
				}
				
				// Load the places in the area
				geofenceRequester.requestPlaces(circle.getId(), true);
			}
			
			// FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same action and
			// request code before it is registered.
			if (!isFinishing()) {
				locationService.registerLocationIntent(this.createBroadcastIntent(PendingIntent.FLAG_CANCEL_CURRENT));
			}
		} catch (RemoteException re) {
			Logger.warn("AddPlaceActivity", re.getMessage());
		}
	}	
	
	private PendingIntent createBroadcastIntent(int flag) {
		// Every call uses request code 0 and the same action, so all calls refer to one
		// PendingIntent; the flag decides whether it is looked up, created or replaced.
		return PendingIntent.getBroadcast(this, 0, new Intent("com.miritec.android.ui.LOCATION_ACTION"), flag);
	}
	
	/**
	 * Returns the working place to the caller under PLACE_OBJECT with result code 112.
	 */
	private void sendResult() {
		Logger.debug("AddPlaceActivity", "setResult(3):112");
		Intent result = new Intent(this, AddPlaceActivity.class);
		Bundle extras = new Bundle();
		extras.putParcelable("com.miritec.ui.PLACE_OBJECT", place);		
		result.putExtras(extras);
		setResult(112, result);
	}
		
	// Set the location
	private void setLocationFromPoint(GeoPoint p) {
		// GeoPoint stores microdegrees, so dividing by 1E06 gives degrees: 37422000 becomes
		// 37.422.
		if (p != null && place != null) {
			place.getLocation().setLatitude(p.getLatitudeE6() / 1E06); 
			place.getLocation().setLongitude(p.getLongitudeE6() / 1E06);
		}
	}
	
	/**
	 * Always builds a new GeofencePlace: an existing place keeps its pid and name, but its radius
	 * resets to radiusSteps[1] (304.8 m) and its owner to memberId. A null location changes
	 * nothing.
	 */
	private void setPlaceLocation(Location loc) {
		if (loc != null){
			if (place == null) {
				place = new GeofencePlace("", "", loc, this.radiusSteps[1], this.memberId);				
			} else {
				place = new GeofencePlace(place.getPid(), place.getName(), loc, this.radiusSteps[1], this.memberId);				
			}
			GeofenceOverlayItem item = new GeofenceOverlayItem(circle, place);
			item.setMarker(GeofenceMarkers.getMarker(this, place));
			// The new item is added to whatever placeOverlay already holds, and the overlay itself
			// is added to the map only once.
			placeOverlay.addItem(item);
			List<Overlay> overlays = mapView.getOverlays();
			if (!overlays.contains(placeOverlay)) {
				overlays.add(placeOverlay);
			}
			mapView.invalidate();			
		}
	}
	
	public void startAddressLookup() {
		// A lookup starts only for a place with a valid location; its result goes to
		// addressCallback.
		if (place != null && place.hasValidLocation()) {
			place.startAddressUpdate(this, addressCallback);
		}
	}
	
	private void setupRadiusSeekBar() {
		
		// Set the progress from 0 to 100, which will be divided up by 'num radii'
		SeekBar seekBar = (SeekBar)findViewById(R.id.zone_seekbar);
		// Progress 0..100 is split into stops of 25, one per radiusSteps entry.
		seekBar.setMax(100);
		
		// On an edit, match the seekbar to the place's radius
		if (getIntent().hasExtra("com.miritec.ui.PLACE_OBJECT")) {	
			GeofencePlace toEdit = (GeofencePlace)getIntent().getParcelableExtra("com.miritec.ui.PLACE_OBJECT");
			for(int i = 0; i < radiusSteps.length; i++)
			{
				// A stored radius matches a step when it is within 10 m of it: a radius of 800 m
				// falls in 794.672..814.672, so i = 2 and progress is 50. With no match, the
				// progress and radius text are left unchanged.
				if ((radiusSteps[i] - 10.0) <= toEdit.getRadius() && toEdit.getRadius() <= (radiusSteps[i] + 10.0))
				{
					seekBar.setProgress((int)i * 25);
					TextView txtRadius = (TextView)findViewById(R.id.txt_radius);
					txtRadius.setText(AppUtils.formatDistance(toEdit.getRadius()));
					break;
				}
			}			
		} else {
			// New places start at progress 25, which is index 1, and show 304.8 m formatted by
			// AppUtils.
			seekBar.setProgress(25);
			TextView txtRadius = (TextView)findViewById(R.id.txt_radius);
			txtRadius.setText(AppUtils.formatDistance(radiusSteps[1]));			
		}			
	
		seekBar.setOnSeekBarChangeListener(new RadiusSeekBarListener(this));
	}	
	
	private void centerMap(Location loc, int zoomLevel) {
		MapController mapController = mapView.getController();
		
		if (loc != null) {
			// Degrees become microdegrees for GeoPoint: a latitude of 40.7128 becomes 40712800.
			mapView.getController().setCenter(
				(new GeoPoint((int)(loc.getLatitude() * 1E06),
									(int)(loc.getLongitude() * 1E06)))								  
			);
			
			Logger.debug("AddPlaceActivity", "setCenter lat:" + loc.getLatitude() + " long:" + loc.getLongitude());

		}
		
		// Any non-zero zoomLevel sets zoom 16, and 0 keeps the current zoom.
		if (zoomLevel != 0) {
			mapController.setZoom(16);
		}
	}
	
	private void centerOnMember(FamilyMember member) {
		Location location = member.getLocation();
		if (location != null) {
			centerMap(location, 16);
		}
		// placeOverlay is added only if it is not already on the map; postInvalidate queues the
		// redraw rather than drawing at once.
		if (!mapView.getOverlays().contains(placeOverlay)) {
			mapView.getOverlays().add(placeOverlay);
		}
		mapView.postInvalidate();		
	}
	
	private void showLookupFailure() {
		// Shows a long, centred toast saying the address could not be looked up.
		Toast toast = Toast.makeText(this, getResources().getString(R.string.unable_to_lookup_address), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * This screen does not act on violations or alerts; only onPlacesLoaded does work.
	 */
	@Override
	public void onViolation(GeofenceViolation violation) {
	}

	@Override
	public void onPlacesLoaded(List<GeofencePlace> places) {
		// The edited place's pid is left out of nearbyPlaces, then added as its own item after
		// drawPlaceOverlays has cleared and refilled the overlay, so it is drawn once.
		this.nearbyPlaces = buildPlaceMap(places, this.place.getPid());
		drawPlaceOverlays();
		GeofenceOverlayItem placeItem = new GeofenceOverlayItem(circle, this.place);
		placeItem.setMarker(GeofenceMarkers.getMarker(this, this.place));
		placeOverlay.addItem(placeItem);
		mapView.invalidate();
		// The requester is released after one load; onLocationServiceConnected creates a new one
		// when needed.
		geofenceRequester.release();
		geofenceRequester = null;
	}

	@Override
	public void onAlertsLoaded(List<GeofenceAlert> alerts) {
	}
	
	/**
	 * Indexes places by pid, where a later place with a duplicate pid replaces an earlier one,
	 * then drops pid. Example: A, B, C with pid B gives {A, C}; an empty pid, as for a new place,
	 * removes nothing.
	 */
	public static Map<String, GeofencePlace> buildPlaceMap(List<GeofencePlace> places, String pid) {
		Map<String, GeofencePlace> placeMap = new HashMap<String, GeofencePlace>();
			
		for (GeofencePlace p : places) {
			placeMap.put(p.getPid(), p);
		}
				
		if (!TextUtils.isEmpty(pid)) {
			placeMap.remove(pid);
		}
		
		return placeMap;
	}
}
