/*
 * Map layer that draws one marker per visible member of the active circle, keeps those markers in
 * sync with circle updates, and handles selection, marker taps and camera moves. The local
 * broadcasts listed in actions drive it. A circle switch, or the first update, triggers
 * refreshFamily, which rebuilds every marker through reloadMarkers and then selects or zooms.
 * Later circle updates are diffed by updateMembers, so only changed markers are redrawn. Two maps
 * are shared state: overlays finds a member's MemberMarker by member id, and markerMembers finds
 * the member behind a tapped Google Maps marker id. Marker selection changes only in selectMember
 * and clearSelection.
 */
package com.miritec.android.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.FamilyMemberIssues;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.map.pillar.BatterySaverOnDialog;
import com.miritec.android.map.pillar.LocationPermissionsDialog;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.RateAppDialog;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.AvatarNameFormatter;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyOverlay extends com.miritec.android.map.base.MapLayer implements GoogleMap.OnMarkerClickListener { 
	private final androidx.fragment.app.FragmentActivity activity;
	/**
	 * Keyed by Google Maps marker id and filled when a marker is actually added, so onMarkerClick
	 * can find the member behind a tapped marker.
	 */
	private final Map<String, FamilyMember> markerMembers;
	/**
	 * Keyed by member id. Holds the marker of each member that createOverlay has drawn.
	 */
	private final Map<String, MemberMarker> overlays;
	/**
	 * The last member list seen. updateMembers uses it as the baseline when diffing the next
	 * circle update.
	 */
	private List<FamilyMember> members;
	/**
	 * The id last passed to selectMember, or null after clearSelection. updateMarker uses it to
	 * decide the pulse colour and whether the camera follows the member.
	 */
	private String selectedMemberId = null;
	/**
	 * Maximum age of a selected member's location, 30,000 ms. Beyond it, updateMarker drops the
	 * pulse colour when real-time location is off.
	 */
	private static long staleLocationMillis = 30 * 1000;
	/**
	 * Set once, the first time reloadMarkers draws at least one marker, and never reset.
	 */
	private boolean loaded = false;

	public FamilyOverlay(androidx.fragment.app.FragmentActivity activity, GoogleMap map) {
		super(activity, map);
		this.activity = activity;
		markerMembers = new HashMap<String, FamilyMember>();
		overlays = new HashMap<String, MemberMarker>();
		members = new ArrayList<FamilyMember>();
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Refreshes right after the receivers are registered, so markers appear without waiting for
	 * the first broadcast.
	 */
	@Override
	public void registerReceivers() {
		super.registerReceivers();
		refreshFamily();
	}
	
	/**
	 * selectMember stores the id even when the member has no marker. So the result is true for any
	 * member whose id is non-null, and false only when that id is null.
	 */
	public boolean trySelectMember(FamilyMember member) {
		Preconditions.checkNotNull(member);
		if (member == null) return false;
		selectMember(member.getId());
		return selectedMemberId != null;
	}

	/**
	 * Frames the circle members near the current user and returns whether a zoom was issued. The
	 * reference location comes from the user's member record, or from the device when the record
	 * has none. A current user without a valid location is given the reference so they are
	 * included. Only members that pass isVisibleOnMap and lie within 160934.0 of the reference, as
	 * measured by distanceTo, are framed. Returns false without moving the camera when there is no
	 * active circle, no own member, or no valid reference location.
	 */
	public boolean zoomToNearbyFamily() {
		Circle activeCircle = sessionManager.getActiveCircle();
		if (activeCircle == null) {
			return false;
		}
		FamilyMember refMember = sessionManager.getMeFamilyMember();
		if (refMember == null) {
			return false;
		}
		MapLocation referenceLocation = refMember.getLocation();
		if (referenceLocation == null) {
			referenceLocation = LocationInfoCollector.getCurrentMapLocation(activity);
		}

		if (referenceLocation.hasValidLocation()) {
			List<FamilyMember> circleMembers = activeCircle.getFamilyMembers();
			List<FamilyMember> shownCircleMembers = new ArrayList<FamilyMember>();
			for (FamilyMember circleMember : circleMembers) { 
				if (circleMember.isCurrentUser(activity)
						&& !circleMember.hasValidLocation()) {
					circleMember.location = referenceLocation;
				}
				if (isVisibleOnMap(circleMember)
						&& referenceLocation.distanceTo(circleMember.getLocation()) <= 160934.0f) {
					shownCircleMembers.add(circleMember);
				}
			}
			zoomToMembers(shownCircleMembers);
			// Records that an initial zoom happened, so later refreshFamily calls with no
			// selection skip their own zoom.
			MainMapFragment.circleSwitched = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Jumps without animation to the camera position MainMapManager last saved. Does nothing if no
	 * position was saved.
	 */
	public void restoreCameraPosition() {
		if(MainMapManager.getLastCameraPosition() != null) {
			map.moveCamera(CameraUpdateFactory.newCameraPosition(MainMapManager.getLastCameraPosition()));
		}
	}

	/**
	 * Rebuilds all markers from scratch. It removes the old markers, clears both lookup maps, then
	 * draws each member of the freshly sorted active circle. The selected id is read from
	 * MainMapManager into a local, so a member chosen elsewhere is drawn selected. With no active
	 * circle the map is left without markers.
	 */
	private void reloadMarkers() {
		for (MemberMarker overlay : overlays.values()) {
			overlay.removeFromMap();
		}
		overlays.clear();
		markerMembers.clear();
		
		Circle activeCircle = sessionManager.getActiveCircle();
		if (activeCircle == null) return; 
		
		activeCircle.sortFamily(activity, false);
		boolean firstLoad = false;
		
		String selectedMemberId = MainMapManager.getSelectedMemberId();
		members = activeCircle.getFamilyMembers();
		AvatarNameFormatter.formatNames(activity, members);
		
		for (FamilyMember member : members) {
			if (null == member) continue;
			// A current user with no valid stored location is placed at the device location before
			// createOverlay checks visibility.
			if (member.isCurrentUser(activity) && !member.hasValidLocation()) {
				member.location = LocationInfoCollector.getCurrentMapLocation(activity);
			}
			// OR-ing the results makes firstLoad true if any member got a marker.
			firstLoad |= createOverlay(map, member, TextUtils.equals(member.id, selectedMemberId));
		}

		// The loaded broadcast is sent at most once per overlay instance.
		if (!loaded && firstLoad) {
			loaded = true;
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(
					SharedIntents.getAppIntent(activity, ".FamilyOverlay.ACTION_LOADED"));
		}
	}

	@Override
	public View getInfoWindowView(Marker marker) {
		if (markerMembers.containsKey(marker.getId())) {
			LinearLayout parentLayout = new LinearLayout(activity);
			TextView infoText = new TextView(activity);
			infoText.setText("a");
			infoText.setTextColor(Color.TRANSPARENT);
			parentLayout.addView(infoText);
			return parentLayout;
		}
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Null for markers this layer did not create; those fall through to return false.
		final FamilyMember member = markerMembers.get(marker.getId());
		if (member != null) {
			
			// show rationale or location permissions
			if (member.issues != null) {
				// Permission and battery-saver issues consume the tap by showing a dialog. The
				// while-in-use permission case shows its dialog but then continues to the
				// selection step.
				if (member.issues.type == FamilyMemberIssues.Type.LOCATION_PERMISSIONS) {
					LocationPermissionsDialog.newInstance(member.firstName, member.phoneNumber, false).show(activity);
					return true;
				} else if (member.issues.type == FamilyMemberIssues.Type.POWER_SAVE_MODE) {
					// show BatterySaverOnDialog  
					BatterySaverOnDialog.newInstance(member.firstName, member.phoneNumber).show(activity);
					return true;
				} else if (member.issues.type == FamilyMemberIssues.Type.LOCATION_PERMISSIONS_WHILE_IN_USE) {
					LocationPermissionsDialog.newInstance(member.firstName, member.phoneNumber, true).show(activity);
				}
			}
			
			// Only a tap on a member other than the current selection is consumed; tapping the
			// selected member returns false. The last argument to MainMapManager.selectMember is
			// true when nothing was selected before.
			if (!TextUtils.equals(member.id, MainMapManager.getSelectedMemberId())) {
				
				Metrics.logEvent("mini-profile-pin");
				MainMapManager.selectMember(activity, member.getId(), !MainMapManager.hasSelectedMember());
				RateAppDialog.maybeShow(activity, activity.getSupportFragmentManager());
				
				return true;
			}
		} 
		return false;	
	}

	@Override
	public void onCameraChanged(CameraPosition position) {
		// does nothing really
	}
	
	/**
	 * Broadcast actions this layer listens for. onPrimaryReceive matches them by suffix, so any
	 * prefix on the intent action still matches.
	 */
	final String[] actions = {
		".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
		".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED",
		".CustomIntent.ACTION_MEMBER_UPDATED_ON_MAP_MARKER",
		".MainMapManager.ACTION_SELECT_MEMBER",
		".MainMapManager.ACTION_CLEAR_SELECTION",
		".FamilyOverlay.ACTION_ZOOM_TO_USER",
	};

	@Override
	protected String[] getPrimaryActions() {
		return actions;
	}

	@Override
	protected void onPrimaryReceive(Intent intent) {
		String action = intent.getAction();
		if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
			refreshFamily();

		} else if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED")) {

			// With no markers yet, a full rebuild is done. Otherwise the circle carried in the
			// extra is diffed against the current markers.
			if (overlays.size() == 0) {
				refreshFamily();
			} else {
				Circle activeCircle = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
				updateMembers(activeCircle.getFamilyMembers());
			}

		} else if (action.endsWith(".MainMapManager.ACTION_SELECT_MEMBER")) {
			selectMember(intent.getStringExtra(".CustomIntent.EXTRA_MEMBER_ID"));

		} else if (action.endsWith(".MainMapManager.ACTION_CLEAR_SELECTION")) {
			// Clearing the selection can also reframe nearby family when the sender asks for it.
			boolean zoomToFamily = intent.getBooleanExtra("MainMapManager.EXTRA_ZOOM_ON_FAMILY", false);
			clearSelection();
			if (zoomToFamily) {
				zoomToNearbyFamily();
			}

		} else if (action.endsWith(".FamilyOverlay.ACTION_ZOOM_TO_USER")) {
			zoomToUser(intent);

		} else if (action.endsWith(".CustomIntent.ACTION_MEMBER_UPDATED_ON_MAP_MARKER")) {
			FamilyMember member = intent.getParcelableExtra(".CustomIntent.EXTRA_MEMBER");
			if (member != null) {
				// The pulse colour extra defaults to 0 when it is absent.
				updateMarker(member, intent.getIntExtra(".CustomIntent.EXTRA_MARKER_PULSE_COLOR", 0));
			}
		}
	}

	@Override
	protected String[] getSecondaryActions() {
		final String[] secondaryActions = {
			".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED",
		};
		return secondaryActions;
	}

	@Override
	protected void onSecondaryReceive(Intent intent) {
		String action = intent.getAction();
		// A failed circle update triggers a rebuild only when no markers exist, so an empty map is
		// rebuilt from session data while existing markers stay as they are.
		if(action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED") && overlays.size() == 0) {
			refreshFamily();
		}
	}

	/**
	 * Returns at once unless MainMapActivity.isLocationStale reports true. Otherwise it rebuilds
	 * the markers. If MainMapManager remembers a selected member, that member is selected, falling
	 * back to the saved camera when selection fails. If nothing is selected and no initial zoom
	 * has happened, it zooms to nearby family, falling back the same way.
	 */
	private void refreshFamily() {
		if (!MainMapActivity.isLocationStale(activity)) return; 

		reloadMarkers();

		if (MainMapManager.hasSelectedMember()) {
			FamilyMember selectedMember = sessionManager.getActiveFamilyMember(MainMapManager.getSelectedMemberId());
			if (selectedMember != null) {
				if (!trySelectMember(selectedMember)) {
					restoreCameraPosition();
				}
			}
		} else if (!MainMapFragment.circleSwitched) {
			if(!zoomToNearbyFamily()) {
				restoreCameraPosition();
			}
		}
	}

	/**
	 * Diffs the incoming circle members against members. Each match is removed from members, so
	 * after the loop members holds only those who left the circle, and their markers are taken off
	 * the map. A change in position, name, avatar, state or list position redraws the marker with
	 * a pulse colour. A change in battery, wifi or state points the marker's tap entry at the new
	 * member object. An incoming member with no match gets a new marker. Finally, members becomes
	 * the incoming list.
	 */
	private void updateMembers(List<FamilyMember> circleMembers) {
		for (FamilyMember circleMember : circleMembers) {
			boolean found = false;
			// Scanning backwards keeps the loop's indices valid after the matched element is
			// removed.
			for (int i = members.size() - 1; i >= 0 ; i--) {
				FamilyMember member = members.get(i);
				if (member.getId().equals(circleMember.getId())) {
					found = true;
					members.remove(i);
						
					if (!AppUtils.equalsNullSafe(member.getLatLng(), circleMember.getLatLng())
							|| !AppUtils.equalsNullSafe(member.getFirstName(), circleMember.getFirstName())
							|| !AppUtils.equalsNullSafe(member.avatar, circleMember.avatar)
							|| !AppUtils.equalsNullSafe(member.getState(), circleMember.getState())
							|| !AppUtils.equalsNullSafe(member.position, circleMember.position)) {
						
						// The pulse uses the real-time colour when the realTimeLocationAdmin
						// feature is on for the active circle, and the regular location-update
						// colour otherwise.
						int rtlColorId = R.color.main_pumpkin_500;
						Context ctx = Life360Application.getAppContext();
						boolean realTimeLocationEnabled = Features.isEnabledForActiveCircle(ctx, "realTimeLocationAdmin");
						if (!realTimeLocationEnabled) {
							rtlColorId = R.color.location_update_pulse;
						}
						updateMarker(circleMember, ConnectivityUtils.getColor(Life360Application.getAppContext(), rtlColorId));
					}
					
					if (!AppUtils.equalsNullSafe(member.getBattery(), circleMember.getBattery())
							|| !AppUtils.equalsNullSafe(member.getWifiState(), circleMember.getWifiState())
							|| !AppUtils.equalsNullSafe(member.getState(), circleMember.getState())) {
					
						mapMarkerToMember(circleMember);
					}
					
					break;
				}
			}

			if (!found) {
				addMemberOverlay(map, circleMember);
			}
		}

		for (FamilyMember varMember : members) {
			MemberMarker overlay = overlays.get(varMember.id);
			if (overlay != null) {
				overlay.removeFromMap();
			}
		}

		members = circleMembers;
	}

	/**
	 * Redraws a member's marker with the given pulse colour only if real-time location is on, or
	 * if the member is selected and its location is null or at most 30 s old; otherwise it passes
	 * 0. For example, a selected member last seen 10 s ago keeps the colour, while one seen 45 s
	 * ago gets 0. A selected member who moves outside the visible area pulls the camera after
	 * them. Members without a marker are ignored.
	 */
	private void updateMarker(FamilyMember member, int color) {
		MemberMarker overlay = overlays.get(member.id);
		if (overlay != null) {
			if (member != null) {
				boolean isSelected = member.getId().equals(selectedMemberId);
				boolean realTimeLocationEnabled = Features.isEnabledForActiveCircle(activity, "realTimeLocationAdmin");
				color = realTimeLocationEnabled
						|| (isSelected
								&& (member.getLocation() == null || member.getLocation().getTime() >= (System
										.currentTimeMillis() - staleLocationMillis))) ? color : 0;
				overlay.updateMember(member, color);
				if (isSelected && member.getLatLng() != null && map != null) {
					LatLngBounds mapBounds = map.getProjection().getVisibleRegion().latLngBounds;

					if (!mapBounds.contains(member.getLatLng())) {
						moveCameraTo(member);
					}
				}
			} else {
				overlay.removeFromMap();
			}
		}
	}
	
	/**
	 * Points the marker's tap entry at this newer member object, so taps see current battery, wifi
	 * and state data. Skipped when the marker has no id yet.
	 */
	private void mapMarkerToMember(FamilyMember member) {
		MemberMarker overlay = overlays.get(member.id);
		if (overlay != null) {
			String markerId = overlay.getMarkerId();
			if (!TextUtils.isEmpty(markerId)) {
				markerMembers.put(markerId, member);
			}
		}
	}

	/**
	 * Marks the member's marker as selected, clearing any previous selection first, then zooms to
	 * the member. When the member has no marker, the selection is only cleared. The id is stored
	 * in either case.
	 */
	private void selectMember(String id) {
		MemberMarker selectedOverlay = overlays.get(id);
		if (selectedOverlay != null) {
			if (!selectedOverlay.isSelected()) {
				clearSelection();
				selectedOverlay.setSelected(true);
			}
			zoomToMember(sessionManager.getActiveFamilyMember(id));
		} else {
			clearSelection();
		}
		selectedMemberId = id;
	}

	/**
	 * Unmarks the stored member's marker if it still exists, then forgets the id.
	 */
	private void clearSelection() {
		if (!TextUtils.isEmpty(selectedMemberId)) {
			MemberMarker selectedOverlay = overlays.get(selectedMemberId);
			if (selectedOverlay != null) {
				selectedOverlay.setSelected(false);
			}
		}
		selectedMemberId = null;
	}
	
	/**
	 * Needs both the circle id and member id extras, a known circle, and that member in the
	 * circle. Only then is the circle made active and the camera zoomed; otherwise nothing
	 * happens.
	 */
	private void zoomToUser(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String circleId = bundle.getString(".CustomIntent.EXTRA_CIRCLE_ID");
			String memberId = bundle.getString(".CustomIntent.EXTRA_MEMBER_ID");
			if (!TextUtils.isEmpty(circleId) && !TextUtils.isEmpty(memberId)) {
				Circle circle = sessionManager.getCircle(circleId);
				if (circle != null) {
					FamilyMember member = circle.getFamilyMember(memberId);
					if (member != null) {
						sessionManager.setActiveCircle(circle);
						zoomToMember(member);
					}
				}
			}
		}
	}

	/**
	 * Centres on the member at zoom 14, or at the current zoom if it is already closer, animated
	 * over 300 ms. A member without a location leaves the camera alone; a null member reaches
	 * Preconditions.fail().
	 */
	private void zoomToMember(FamilyMember member) {
		if (member != null) {
			if (member.location != null) {
				float zoom = Math.max(map.getCameraPosition().zoom, 14.0f); 
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(member.location.getPoint(), zoom), 300, null);
			}
		} else {
			Preconditions.fail();
		}
	}

	/**
	 * Frames every given member that has a location. The view is centred on their bounds, and the
	 * zoom comes from the larger of the latitude and longitude spans compared with the screen
	 * width in dp.
	 */
	protected void zoomToMembers(List<FamilyMember> members) {
		LatLngBounds.Builder bounds = LatLngBounds.builder();
		boolean haveLocation = false;
		double minLon = 180;
		double maxLon = -180;
		double minLat = 180;
		double maxLat = -180;

		for (FamilyMember member : members) {
			if (member.location != null) {
				bounds.include(member.location.getPoint());
				haveLocation = true;
				minLon = Math.min(minLon, member.location.getLongitude());
				maxLon = Math.max(maxLon, member.location.getLongitude());
				minLat = Math.min(minLat, member.location.getLatitude());
				maxLat = Math.max(maxLat, member.location.getLatitude());
			}
		}

		if (haveLocation) {
			// Take delta of lat and lon and get the maximum.

			double lonZoomDelta = Math.abs(maxLon - minLon);
			double latZoomDelta = Math.abs(maxLat - minLat);
			double maxZoomDelta = Math.max(lonZoomDelta, latZoomDelta);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			double dpWidth = AppUtils.pxToDp(activity, dm.widthPixels);

			// Treats the screen as dpWidth/256 tiles, finds the zoom at which the span fits, and
			// subtracts one level as margin. Example: a 360 dp screen and a 1-degree span give
			// log2(360 * 1.40625 / 1) - 1 = log2(506.25) - 1 ≈ 7.98. A zero span, as with a single
			// member, divides by zero to give infinity, which the cap below turns into 14.
			double zoom = Math.log(360 * ((dpWidth / 256) / maxZoomDelta)) / Math.log(2) - 1;

			// Cap the zoom at 14.
			double actualZoom = Math.min(zoom, 14);

			map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.build().getCenter(), (float) actualZoom), 300, null);

		}
	}

	private void addMemberOverlay(GoogleMap map, FamilyMember member) {
        createOverlay(map, member, false);
    }
    
    /**
     * Draws a marker for a member who passes isVisibleOnMap and returns true; otherwise returns
     * false without drawing. The marker id is known only once Google Maps adds the marker, so
     * markerMembers is filled from the callback rather than here.
     */
    private boolean createOverlay(GoogleMap map, final FamilyMember member, boolean isSelected) {
		Preconditions.checkNotNull(member);
		if (member == null || !isVisibleOnMap(member)) {
			return false;
		}
		MemberMarker overlay = new MemberMarker(activity, member);
		overlay.setSelected(isSelected); 
		overlay.setCallback(new MemberMarker.MarkerCallback() {
			@Override
			public void onMarkerAdded(Marker marker) {
				markerMembers.put(marker.getId(), member);
			}
		});
		overlay.attachToMap(map);
		overlays.put(member.id, overlay);
		return true;
	}

	/**
	 * Recentres on the member while keeping the current zoom, bearing and tilt.
	 */
	private void moveCameraTo(FamilyMember varMember) {
		if (map != null && varMember != null) {
			LatLng varLatLng = varMember.getLatLng();
			if (varLatLng != null) {
				CameraPosition currentCamera = map.getCameraPosition();
	            CameraPosition newCamera = new CameraPosition.Builder()
	                .target(varLatLng)
	                .zoom(currentCamera.zoom)
	                .bearing(currentCamera.bearing)
	                .tilt(currentCamera.tilt)
	                .build();
	            map.animateCamera(CameraUpdateFactory.newCameraPosition(newCamera));
			}
		}		
	}

	/**
	 * The current user is shown only with a valid location; every other member follows their
	 * showOnMap flag.
	 */
	private boolean isVisibleOnMap(FamilyMember member) {
		if (member.isCurrentUser(activity)) {
			return member.hasValidLocation();
		} else {
			return member.showOnMap(); 
		}
	}

	/**
	 * Always returns false; taps on this layer's markers are handled in onMarkerClick.
	 */
	@Override
	public boolean onMarkerClicked(Marker marker) {
		return false;
	}	
}
