/*
 * Shows one circle place on a map beside a list of the circle's other members for that place's
 * alerts, and opens AddPlaceActivity to edit the place itself. onCreate reads the place and circle
 * from the intent, and setupMap builds the AlertListAdapter and the map overlays. onStart then
 * starts a LoadAlertsTask if alerts have not yet been loaded. applyAlerts stores the loaded
 * alerts, fills the member list, indexes alerts by user id and sets editMode, which
 * onPrepareOptionsMenu turns into Done or Edit visibility. Results from the editor come back
 * through onActivityResult, which either finishes and passes them on or recentres the map and
 * stays.
 */
package com.miritec.android.ui.zonealerts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.miritec.AddMemberButtonListener;
import com.miritec.AddMemberClickListener;
import com.miritec.AlertListAdapter;
import com.miritec.android.utils.Analytics;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.CircleManager;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.EditMapLayoutListener;
import com.miritec.GeofenceMarkers;
import com.miritec.GeofenceOverlayItem;
import com.belroria.android.friendlocator.R;
import com.miritec.ItemComposer;
import com.miritec.LoadAlertsTask;
import com.miritec.ZoneOverlay;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.data.geofence.GeofenceAlert;
import com.miritec.android.data.geofence.GeofencePlace;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.ui.BaseMapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditPlaceAlertsActivity extends BaseMapActivity {

	/**
	 * Current alert load; onStart cancels an older one before starting another.
	 */
	public LoadAlertsTask alertLoadTask = null;
	public GeofencePlace place;
	public Circle circle;
	
	AlertListAdapter alertAdapter;
	Drawable starIcon;
	String activeUserId;
	protected ActionBarDrawerToggle drawerToggle;
	
	/**
	 * True when the signed-in user is a circle admin or owns the place; set in applyAlerts.
	 */
	boolean editMode = false;

	List<FamilyMember> members = new ArrayList<FamilyMember>();
	/**
	 * Alerts keyed by the user id they belong to; filled in applyAlerts.
	 */
	Map<String, GeofenceAlert> alertsByUserId = new HashMap<String, GeofenceAlert>();
	/**
	 * One group per other member, each holding just that member and titled by full name; rebuilt
	 * on every applyAlerts call.
	 */
	List<Pair<String, List<FamilyMember>>> memberGroups = new ArrayList<Pair<String, List<FamilyMember>>>();
	/**
	 * Null until applyAlerts runs; onStart and onPrepareOptionsMenu treat null as not yet loaded.
	 */
	List<GeofenceAlert> alerts = null;
	ZoneOverlay placeOverlay = null;
	
	/**
	 * Builds the launch intent with the CIRCLE, PLACE_OBJECT and ORIGINATING_VIEW extras that
	 * onCreate and onStart read; originatingView values 116 and 117 select analytics events.
	 */
	public static Intent createIntent(Context c, Circle circle, GeofencePlace place, int originatingView) {
		Intent intent = new Intent(c, EditPlaceAlertsActivity.class);
		intent.putExtra("com.miritec.ui.CIRCLE", circle);
		intent.putExtra("com.miritec.ui.PLACE_OBJECT", place);
		intent.putExtra("com.miritec.ui.ORIGINATING_VIEW", originatingView);
		return intent;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZoneMapView content = (ZoneMapView) this.findViewById(R.id.zoneMapView);

		// Set the place object if we have it in our result
		if (data != null && data.hasExtra("com.miritec.ui.PLACE_OBJECT")) {
			place = (GeofencePlace)data.getParcelableExtra("com.miritec.ui.PLACE_OBJECT");
			alertAdapter.setPlace(place);
			getSupportActionBar().setTitle(place.getName());
		}

		// Results 112 and 114 go straight on to this screen's caller and the screen closes;
		// AddPlaceActivity's sendResult produces 112 with the place.
		if (resultCode == 112) {
			setResult(112);
			finish();
		} else if (resultCode == 114) {
			setResult(resultCode, data);
			finish();
		} else if (resultCode == 115) {
			content.getController().animateTo(place.getPoint());
			content.correctZoomLevel(place.getRadius());			

			// Pass the edited place on in the result
			setResult(resultCode, data);
		} else {			
			// Any other result recentres on the place and reports 200.
			if (content == null) {
				setupMap();
			}

			content.getController().animateTo(place.getPoint());
			content.correctZoomLevel(place.getRadius());			
			
			setResult(200);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        drawerController = new DrawerController(this, DrawerItem.places_drawer_item.ordinal(), R.layout.edit_geofence_alerts);
        drawerToggle = drawerController.setupActionBar(R.string.premium_title);

		Intent startIntent = getIntent();
		// The place extra must be present, because its name is read immediately for the title.
		place = (GeofencePlace)startIntent.getParcelableExtra("com.miritec.ui.PLACE_OBJECT");

		getSupportActionBar().setTitle(place.getName());
		
		circle = (Circle) startIntent.getParcelableExtra("com.miritec.ui.CIRCLE");
		// Holds an empty string when no active user id has been saved.
		activeUserId = SettingsProvider.getString(this, "active_user_id", "");

		setupMap();
	}	

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.done_or_edit_menu, menu);
        return super.onCreateOptionsMenu(menu);    	
    }
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Before alerts load, both items are hidden; afterwards Edit shows when editMode is true
    	// and Done when it is false.
    	if (alerts != null) {
	        menu.findItem(R.id.done).setVisible(!editMode);
	        menu.findItem(R.id.edit).setVisible(editMode);
    	} else {
	        menu.findItem(R.id.done).setVisible(false);
	        menu.findItem(R.id.edit).setVisible(false);
    	}
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		if (itemId == R.id.done) {
			// Done closes the screen with RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		else if (itemId == R.id.edit)
		{
			// Only the place's owner (compared case-insensitively) or a circle admin may open the
			// editor; anyone else gets a toast and stays on this screen.
			boolean isMyPlace = activeUserId.equalsIgnoreCase(place.getOwnerUserId());
			if (!circle.getFamilyMember(activeUserId).isAdmin && !isMyPlace) // we only want people who added the place or circle administrators to edit places
			{
				Toast.makeText(this, R.string.only_admins_can_edit_places, Toast.LENGTH_LONG).show();
				return true;
			}
			Intent addIntent = new Intent(this, AddPlaceActivity.class);
			addIntent.putExtra("com.miritec.ui.MEMBER_ID", activeUserId);
			addIntent.putExtra("com.miritec.ui.CIRCLE", circle);
			addIntent.putExtra("com.miritec.ui.PLACE_OBJECT", place);			
			
            // A REQUEST_CODE extra given to this screen is passed on to AddPlaceActivity
            // unchanged.
            if (getIntent().hasExtra("com.miritec.ui.REQUEST_CODE")) {
            	addIntent.putExtra("com.miritec.ui.REQUEST_CODE", getIntent().getIntExtra("com.miritec.ui.REQUEST_CODE", 0));
            }
			
			// onActivityResult branches on AddPlaceActivity's result code, not on this request
			// code.
			startActivityForResult(addIntent, 115);
			return true;
		} else if (itemId == android.R.id.home) {
	    	finish();
	    	return true;
		}
		return super.onOptionsItemSelected(item);
	}		

	private void setupMap() {
		ListView alertList = (ListView)findViewById(R.id.alertListView);
		ZoneMapView mapView = (ZoneMapView)findViewById(R.id.zoneMapView);
		
		ItemComposer composer = new ItemComposer();

		// The adapter gets members and alertsByUserId before any alerts are loaded; applyAlerts
		// fills them later and then calls notifyDataSetChanged.
		alertAdapter = new AlertListAdapter(this, R.layout.geofence_item_composer, members, composer, place, alertsByUserId, activeUserId, circle.getId());
		alertList.setAdapter(alertAdapter);
		
		// Recomputes menu visibility, which hides Done and Edit while alerts is null.
		this.supportInvalidateOptionsMenu();

		starIcon = getResources().getDrawable(android.R.drawable.star_off);
		starIcon.setAlpha(0);
		mapView.getController().animateTo(place.getPoint());
		
		ViewTreeObserver vto = mapView.getViewTreeObserver();  
        vto.addOnGlobalLayoutListener(new EditMapLayoutListener(this));

		View addMemberButton = findViewById(R.id.add_member_button);
		addMemberButton.setOnClickListener(new AddMemberClickListener(this));
		
		// Create an overlay for the places
		if (placeOverlay == null) {
			placeOverlay = new ZoneOverlay(starIcon, this);
		} else {
			placeOverlay.clearItems();
		}

		// Get the list of overlays and add the place one
		List<Overlay> overlays = mapView.getOverlays();

		// A MyLocationOverlay is added first, and placeOverlay is appended after it.
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(myLocationOverlay);
				
		// We show the edit view
		GeofenceOverlayItem item = new GeofenceOverlayItem(circle, place);		
		item.setMarker(GeofenceMarkers.getMarker(this, place));
		
		placeOverlay.addPlaceItem(item);
		overlays.add(placeOverlay);
		mapView.invalidate();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Send the page out to analytics
		if (getIntent().getIntExtra("com.miritec.ui.ORIGINATING_VIEW", 0) == 117) {
			Analytics.trackEvent("geofence-edit-frommenu");
		} else if (getIntent().getIntExtra("com.miritec.ui.ORIGINATING_VIEW", 0) == 116) {
			Analytics.trackEvent("geofence-edit-frommap");
		}
		
		// Alerts are fetched once per activity instance; any earlier task is cancelled first, and
		// the new one is passed to registerTask.
		if (alerts == null) {
			if (alertLoadTask != null) {
				alertLoadTask.cancel(true);
			}
			
			alertLoadTask = new LoadAlertsTask(this);
			alertLoadTask.execute();
			registerTask(alertLoadTask);
		}
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session each time the screen stops.
		Analytics.stopSession(this);
	}
	
	public void applyAlerts(List<GeofenceAlert> alerts) {
		// A null list is allowed and maps no alerts.
		this.alerts = alerts;
		memberGroups = new ArrayList<Pair<String, List<FamilyMember>>>();

		if (alerts != null) {
			for (GeofenceAlert a : alerts) {
				// A later alert for the same user id replaces an earlier one.
				alertsByUserId.put(a.getUserId(), a);
			}
		}
		
		List<FamilyMember> memList = circle.getFamilyMembers();
		// Shows either the no-members message or the notify prompt, depending on whether the
		// circle has invited members.
		if (circle.hasInvitedFamilyMembers()) {
			findViewById(R.id.txt_noFamilyMembers).setVisibility(View.GONE);
			findViewById(R.id.txt_notifyMeWhen).setVisibility(View.VISIBLE);			
		} else {
			findViewById(R.id.txt_noFamilyMembers).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_notifyMeWhen).setVisibility(View.GONE);			
		}		
		
		Map<String, FamilyMember> userToMember = new HashMap<String, FamilyMember>();
		for (FamilyMember m : memList) {
			CircleManager manager = CircleManager.getInstance(this);
			// Every member except the signed-in user reported by CircleManager goes into the list
			// and gets a one-member group.
			if (!m.getUserID().equals(manager.getUserId())) {
				userToMember.put(m.getUserID(), m);
				members.add(m);

				Pair<String, List<FamilyMember>> memberGroup = new Pair<String, List<FamilyMember>>(m.getFullName(), new ArrayList<FamilyMember>());
				memberGroup.second.add(m);
				memberGroups.add(memberGroup);
			}
			else
			{
				// The signed-in user's own entry sets editMode: admins and the place owner can
				// edit.
				if(m.isAdmin() || place.getOwnerUserId().equals(m.getUserID()))
				{
					editMode = true;
				}
				else
				{
					editMode = false;
				}
				this.supportInvalidateOptionsMenu();
			}				
		}

		alertAdapter.notifyDataSetChanged();
		
		View addMemberButton = findViewById(R.id.add_member_button);
		// Replaces the AddMemberClickListener that setupMap set with AddMemberButtonListener once
		// alerts are applied.
		addMemberButton.setOnClickListener(new AddMemberButtonListener(this));
	}
}
