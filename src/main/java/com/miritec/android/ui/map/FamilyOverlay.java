/*
 * Draws a map marker for each shown member of the active circle, keeps the markers in step with
 * circle updates, and moves the camera to one member or to fit the whole family. Two maps hold the
 * shared state: member id to marker, used for updates and selection, and Google Maps marker id to
 * member, used by the click and info-window handlers. invalidateData receives the broadcast
 * actions in mActionListenerList and chooses between a full rebuild through
 * loadActiveCircleIfReady and an incremental diff through update. Selection comes in through
 * MainMapManager broadcasts and is shown with selectMember and clearSelection, which flies the
 * camera to the chosen member.
 */
package com.miritec.android.ui.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.dialogs.MiniProfileDialog;
import com.miritec.android.ui.map.base.BaseMapOverlay;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyOverlay extends BaseMapOverlay implements GoogleMap.OnMarkerClickListener  {

    private final FragmentActivity mActivity;
    /**
     * Only the suffix is fixed; zoomToUser prefixes the package name, and invalidateData matches
     * with endsWith.
     */
    private static final String ACTION_ZOOM_TO_USER = ".FamilyOverlay.ACTION_ZOOM_TO_USER";
    public static final String ACTION_LOADED = ".FamilyOverlay.ACTION_LOADED";
    private static final int MAP_ANIMATION_DURATION_MS = 300;

    private List<FamilyMember> mMemberList;
    /**
     * Keyed by the Google Maps marker id, filled from each marker's onAdd callback, so that marker
     * clicks and info windows can find the member behind a marker.
     */
    final Map<String, FamilyMember> mFamilyMemberMap;
    /**
     * Keyed by member id; this is the map that update, selectMember and clearSelection use to find
     * a member's marker.
     */
    private final Map<String, FamilyMemberMarker> mMemberMarkerMap;

    /**
     * Set even when no marker exists for the id, so clearSelection may find nothing to deselect.
     */
    private String mSelectedMemberId = null;
    /**
     * Becomes true once and is never reset, so ACTION_LOADED is sent at most once per overlay.
     */
    private boolean mLoaded = false;

    /**
     * Sends the request as a broadcast rather than acting directly; doInvalidateZoomToUser handles
     * it when this overlay receives the action.
     */
    public static void zoomToUser(Context context, String memberId, String zoomCircleId) {
        Intent i = new Intent(context.getPackageName() + ACTION_ZOOM_TO_USER);
        i.putExtra(".CustomIntent.EXTRA_MEMBER_ID", memberId);
        i.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", zoomCircleId);
        context.sendBroadcast(i);
    }

    public FamilyOverlay(FragmentActivity activity, GoogleMap map)  {
        super(activity, map);
        mActivity = activity;
        mFamilyMemberMap = new HashMap<String, FamilyMember>();
        mMemberMarkerMap = new HashMap<String, FamilyMemberMarker>();
        mMemberList = new ArrayList<FamilyMember>();
    }

    public boolean hasLoaded() {
        return mLoaded;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fits the family only while MainMapActivity.isVisible is false; setZoomLevel sets that
        // flag after a fit, so later resumes skip the fit and keep the camera where it was.
        boolean isVisible = !MainMapActivity.isVisible;
        loadActiveCircleIfReady(isVisible);
    }

    /**
     * A focus member takes precedence over zoomToFit, and a fit needs the self member's location.
     * If neither happens and the map is not flagged visible, the last saved camera position is
     * restored.
     */
    public void setZoomLevel(FamilyMember focus, boolean zoomToFit) {
        boolean done = false;
        if (focus != null) {
            selectMember(focus.getId());
            done = true;
        } else if (zoomToFit) {
            FamilyMember me = mCirclesManager.getSelfMember();
            MapLocation meLoc = me == null ? null : me.getLocation();
            if (meLoc != null) {
                Circle activeCircle = mCirclesManager.getActiveCircle();
                // getActiveCircle is not null-checked here; the filter keeps only members with
                // showOnMap set, measured from the self member's location.
                List<FamilyMember> members = activeCircle.getFamilyMembers();
                List<FamilyMember> zoomList = new ArrayList<FamilyMember>();
                // Only members within 160934 meters of the own location are fitted into the view
                for (FamilyMember member : members) {
                    if (member.showOnMap() && meLoc.distanceTo(member.getLocation()) <= 160934.0f) {
                        zoomList.add(member);
                    }
                }
                flyToMembers(zoomList);
                done = true;
                MainMapActivity.isVisible = true;
            }
        }

        if (!done && !MainMapActivity.isVisible) {
            if (MainMapManager.sLastCameraPosition != null) { // Restore last map position
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(MainMapManager.sLastCameraPosition));
            }
        }
    }

    /**
     * Rebuilds from scratch: every existing marker is removed and both maps are cleared before the
     * sorted members are added again. When there is no active circle the maps stay empty and
     * mMemberList keeps its previous value.
     */
    private void loadActiveCircle() {
        boolean hasMember = false;
        for (FamilyMemberMarker marker : mMemberMarkerMap.values()) {
            marker.remove();
        }
        mMemberMarkerMap.clear();
        mFamilyMemberMap.clear();
        Circle circle = mCirclesManager.getActiveCircle();
        if (circle != null) {
            circle.sortFamily(mActivity, false);
            String selectedMemberId = MainMapManager.getSelectedMemberId();
            mMemberList = circle.getFamilyMembers();
            for (FamilyMember member : mMemberList) {
                if (member != null && member.showOnMap()) {
                    // The selection comes from MainMapManager, so a rebuild keeps the highlighted
                    // member.
                    boolean selected = TextUtils.equals(member.id, selectedMemberId);
                    createMarkerAndPutInMap(mMap, member, selected);
                    hasMember = true;
                }
            }
            // ACTION_LOADED is only sent once at least one member is actually drawn, so an empty
            // circle does not count as loaded.
            if (!mLoaded && hasMember) {
                mLoaded = true;
                mActivity.sendBroadcast(new Intent(mActivity.getPackageName() + ACTION_LOADED));
            }
        }
    }

    @Override
    public boolean onInfoWindowClick(Marker marker) {
        if (mFamilyMemberMap.containsKey(marker.getId())) {
            FamilyMember member = mFamilyMemberMap.get(marker.getId());
            if (member != null && member.location != null) {
                if (member.location.isBatteryLow()) {
                    Analytics.track("low_battery_dialog_show");
                    infoWindowAlertDialog(R.string.low_battery_warning_short, R.string.low_battery_warning);
                    return true;
                } else if (member.location.isWifiDisabled()) {
                    Analytics.track("disabled_wifi_dialog_show");
                    infoWindowAlertDialog(R.string.wifi_off_warning_short, R.string.wifi_off_warning);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = null;

        if (mFamilyMemberMap.containsKey(marker.getId())) {
            FamilyMember member = mFamilyMemberMap.get(marker.getId());
            if (member != null && member.location != null) {
                if (member.location.isBatteryLow()) {
                    Analytics.track("low_battery_tooltip_show");
                    view = mActivity.getLayoutInflater().inflate(R.layout.low_battery_info_window_layout, null);
                } else if (member.location.isWifiDisabled()) {
                    Analytics.track("disabled_wifi_tooltip_show");
                    view = mActivity.getLayoutInflater().inflate(R.layout.disabled_wifi_info_window_layout, null);
                }
            }

            if (view == null) {
                view = new LinearLayout(mActivity);

                TextView nameTextView = new TextView(mActivity);
                // The text is hidden; it is only there for layout purposes
                nameTextView.setText("a");
                // Colour 0 has alpha 0, which is what makes the placeholder text invisible.
                nameTextView.setTextColor(0);

                ((LinearLayout) view).addView(nameTextView);
            }
        }
        return view;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onMapClick(LatLng point) {
        if (MainMapManager.isMemberSelected()) {
            MainMapManager.clearSelection(mActivity);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean clickHandled = false;
        FamilyMember member = mFamilyMemberMap.get(marker.getId());
        if (member != null && !TextUtils.equals(member.id, (MainMapManager.getSelectedMemberId()))) {
            Analytics.track("mini-profile-pin");
            MainMapManager.selectMember(mActivity, member.getId());
            MiniProfileDialog.show(mActivity, mActivity.getSupportFragmentManager());
            clickHandled = true;
        }
        return clickHandled;
    }

    /**
     * Entries are action suffixes; invalidateData compares them with endsWith, so any package
     * prefix matches.
     */
    final String[] mActionListenerList = new String[] {
        ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
        ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED",
        ".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED",
        ".CustomIntent.ACTION_IMAGE_LOADED",
        ".CustomIntent.ACTION_SELF_MEMBER_UPDATED",
        ".MainMapManager.ACTION_SELECT_MEMBER",
        ".MainMapManager.ACTION_CLEAR_SELECTION",
        ACTION_ZOOM_TO_USER
    };

    @Override
    protected String[] getActionListenerList() {
        return mActionListenerList;
    }

    @Override
    protected void invalidateData(Intent intent) {
        String action = intent.getAction();
        if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
            MainMapManager.clearSelection(mActivity);
            loadActiveCircleIfReady(true);
        } else if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED")) {
            // With no markers drawn a diff has nothing to compare against, so the whole circle is
            // loaded instead.
            if (mMemberMarkerMap.size() == 0) {
                loadActiveCircleIfReady(true);
            } else {
                Circle circle = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
                update(circle.getFamilyMembers());
            }
        } else if (action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED")) {
            // A failed update only triggers a load when nothing is drawn yet; markers already on
            // the map are left as they are.
            if (mMemberMarkerMap.size() == 0) {
                loadActiveCircleIfReady(true);
            }
        } else if (action.endsWith(".MainMapManager.ACTION_SELECT_MEMBER")) {
            String memberId = intent.getStringExtra(".CustomIntent.EXTRA_MEMBER_ID");
            selectMember(memberId);
        } else if (action.endsWith(".MainMapManager.ACTION_CLEAR_SELECTION")) {
            clearSelection();
        } else if (action.endsWith(ACTION_ZOOM_TO_USER)) {
            doInvalidateZoomToUser(intent);
        } else if (action.endsWith(".CustomIntent.ACTION_SELF_MEMBER_UPDATED")) {
            FamilyMember member = intent.getParcelableExtra(".CustomIntent.EXTRA_MEMBER");
            if (member != null) {
                updateMarker(member);
            }
        }
    }

    private void loadActiveCircleIfReady(boolean zoomToFitFamily) {
        // Nothing is drawn or zoomed unless MainMapManager reports the map as showable.
        if (MainMapManager.isShowable(mActivity, true)) {
            loadActiveCircle();
            setZoomLevel(null, zoomToFitFamily);
        }
    }

    /**
     * Diffs the new member list against mMemberList. Each matched old entry is removed from
     * mMemberList, so the members left over at the end are those no longer present. New members
     * get markers and changed ones are updated; mMemberList is then replaced by currentMembers.
     */
    private void update(List<FamilyMember> currentMembers) {
        for (FamilyMember cm : currentMembers) {
            boolean foundMember = false;
            FamilyMember nm;
            // Walks backwards so remove(i) does not shift entries that have not been visited yet;
            // the break stops at the first match.
            for  (int i = mMemberList.size() - 1; i >= 0; i --) {
                nm = mMemberList.get(i);
                if (nm.getId().equals(cm.getId())) {
                    mMemberList.remove(i);
                    foundMember = true;

                    boolean locationEqual = DensityUtils.areEqual((Object) nm.getLatLng(), (Object) cm.getLatLng());
                    boolean nameEqual = DensityUtils.areEqual(nm.getFirstName(), cm.getFirstName());
                    boolean imageEqual = DensityUtils.areEqual(nm.avatar, cm.avatar);
                    // Position, first name or avatar changes redraw the marker. A change only in
                    // battery or Wi-Fi does not redraw it, but the branch below still refreshes
                    // the member used by the info window.
                    if ((!locationEqual || !nameEqual || !imageEqual)) {
                        updateMarker(cm);
                    }

                    boolean batteryEqual = DensityUtils.areEqual(Float.valueOf(nm.getBattery()), Float.valueOf(cm.getBattery()));
                    boolean wifiEqual = DensityUtils.areEqual(Boolean.valueOf(nm.getWifiState()), Boolean.valueOf(cm.getWifiState()));
                    if ((!batteryEqual || !wifiEqual)) {
                        // Rebinds the marker id to the new member object so the battery and Wi-Fi
                        // warnings reflect the latest state.
                        updateFamilyMemberMap(cm);
                    }

                    break;
                }
            }
            if (!foundMember) {
                createMarkerAndPutInMap(mMap, cm);
            }
        }

        // Available members are removed from mMemberList. Markers of the members left over are removed from the map
        for (FamilyMember om : mMemberList) {
            // Only the marker is removed here; the entry in mMemberMarkerMap is left as it is.
            FamilyMemberMarker oldMarker = mMemberMarkerMap.get(om.id);
            if (oldMarker != null) {
                oldMarker.remove();
            }
        }

        // Update the new member list
        mMemberList = currentMembers;
    }

    private void updateMarker(FamilyMember member) {
        // Pushes the new member data into the existing marker; a member with no marker is ignored
        // rather than given one.
        FamilyMemberMarker memberMarker = mMemberMarkerMap.get(member.id);
        if (memberMarker != null) {
            if (member != null) {
                memberMarker.setFamilyMember(member);
            } else {
                memberMarker.remove();
            }
        }
    }

    private void updateFamilyMemberMap(FamilyMember member) {
        FamilyMemberMarker memberMarker = mMemberMarkerMap.get(member.id);
        if (memberMarker != null) {
            // The marker id is only known after the marker has been added, so an empty id means
            // there is nothing to rebind yet.
            String markerId = memberMarker.getMarkerId();
            if (!TextUtils.isEmpty(markerId)) {
                mFamilyMemberMap.put(markerId, member);
            }
        }
    }

    /**
     * Re-selecting the member who is already selected neither clears the selection nor moves the
     * camera. An unknown id clears the current selection but is still stored.
     */
    private void selectMember(String memberId) {
        FamilyMemberMarker memberMarker = mMemberMarkerMap.get(memberId);
        if (memberMarker != null) {
            if (!memberMarker.isSelected()) {
                clearSelection(); // Clear Previous
                memberMarker.setSelected(true);
                // The member is looked up again through mCirclesManager rather than taken from the
                // marker, and flyToMember ignores a null result.
                flyToMember(mCirclesManager.getFamilyMember(memberId));
            }
        } else {
            clearSelection();
        }
        mSelectedMemberId = memberId;
    }

    private void clearSelection() {
        // The stored id may have no marker, for example after its member left the circle; in that
        // case only the field is reset.
        if (!TextUtils.isEmpty(mSelectedMemberId)) {
            FamilyMemberMarker memberMarker = mMemberMarkerMap.get(mSelectedMemberId);
            if (memberMarker != null) {
                memberMarker.setSelected(false);
            }
        }
        mSelectedMemberId = null;
    }

    private void doInvalidateZoomToUser(Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            String zoomCircleId = data.getString(".CustomIntent.EXTRA_CIRCLE_ID");
            String zoomMemberId = data.getString(".CustomIntent.EXTRA_MEMBER_ID");
            // Both ids are required. Circles are reloaded first so the lookup can find a circle or
            // member that arrived after this overlay last loaded.
            if (!TextUtils.isEmpty(zoomCircleId) && !TextUtils.isEmpty(zoomMemberId)) {
                mCirclesManager.loadCircles();
                Circle zoomCircle = mCirclesManager.getCircle(zoomCircleId);
                if (zoomCircle != null) {
                    FamilyMember zoomMember = zoomCircle.getFamilyMember(zoomMemberId);
                    if (zoomMember != null) {
                        // The requested circle becomes active before the camera moves; the markers
                        // themselves are redrawn by whichever broadcast that switch produces, not
                        // here.
                        mCirclesManager.setActiveCircle(zoomCircleId);
                        flyToMember(zoomMember);
                    }
                }
            }
        }
    }

    private void flyToMember(FamilyMember member) {
        if (member != null && member.location != null) {
            // Keeps a closer current zoom and zooms in to 14 otherwise; for example, from zoom 10
            // the camera goes to 14, and from zoom 16 it stays at 16.
            float zoom = Math.max(mMap.getCameraPosition().zoom, 14.0f);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(member.location.getPoint(), zoom), MAP_ANIMATION_DURATION_MS, null);
        }
    }

    /**
     * Moves the camera to the center of the given members, with a zoom derived from
     * the largest latitude or longitude span and the screen width, at most 14.
     */
    private void flyToMembers(List<FamilyMember> members) {
        boolean familyFound = false;

        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLng center = null;
        float zoom = 0.0f;
        // The starting minimum and maximum values are the wrong way round on purpose, so the first
        // location sets both ends of each range.
        double minLong = 180.0;
        double maxLong = -180;
        double minLat = 180.0;
        double maxLat = -180.0;
        for (FamilyMember member : members) {
            if (member.location != null) {
                familyFound = true;
                LatLng point = member.location.getPoint();
                builder.include(point);
                minLong = Math.min(minLong, member.location.getLongitude());
                maxLong = Math.max(maxLong, member.location.getLongitude());
                minLat = Math.min(minLat, member.location.getLatitude());
                maxLat = Math.max(maxLat, member.location.getLatitude());
            }
        }

        // Members without a location are skipped; if none has one, the camera does not move.
        if (familyFound) {
            double lngDelta = Math.abs(maxLong - minLong);
            double latDelta = Math.abs(maxLat - minLat);
            double deltaAngle = Math.max(lngDelta, latDelta);
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Zoom is log2(width × 360 / (span × 256)) − 1. With a converted width of 360 and a
            // 1-degree span: 360 × 360 / 256 = 506.25, log2 ≈ 8.98, so the zoom is about 7.98. A
            // single member gives a span of 0, so the division yields infinity and the cap below
            // sets the zoom to 14.
            double zoomDeg = Math.log(DensityUtils.convertPixels(mActivity, metrics.widthPixels) * 360 / (deltaAngle * 256.0)) / Math.log(2) - 1.0;
            zoom = (float) Math.min(zoomDeg, 14.0);

            LatLngBounds bounds = builder.build();
            // The camera centres on the bounds built from the same points rather than on the
            // midpoint of the min and max values.
            center = bounds.getCenter();

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoom), MAP_ANIMATION_DURATION_MS, null);
        }
    }

    private void createMarkerAndPutInMap(GoogleMap map, FamilyMember member) {
        // Used by update for members who join the circle; they are never drawn as selected.
        this.createMarkerAndPutInMap(map, member, false);
    }

    private void createMarkerAndPutInMap(GoogleMap map, final FamilyMember member, boolean selected) {
        if (member != null && member.showOnMap()) {
            FamilyMemberMarker memberMarker = new FamilyMemberMarker(mActivity, member);
            memberMarker.setSelected(selected);
            // The listener is attached before add so that the marker-id-to-member entry is stored
            // as soon as the marker exists on the map.
            memberMarker.setOnAddListener(new FamilyMemberMarker.OnAddListener() {
                @Override
                public void onAdd(Marker marker) {
                    mFamilyMemberMap.put(marker.getId(), member);
                }
            });
            memberMarker.add(map);
            // Putting a marker under an id that is already used replaces the map entry without
            // removing the older marker from the map.
            mMemberMarkerMap.put(member.id, memberMarker);
        }
    }

    private void infoWindowAlertDialog(int warning, int message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        // A null positive listener means the OK button just closes the dialog.
        alert.setTitle(warning).setMessage(message).setPositiveButton(R.string.ok_caps, null);
        alert.create().show();
    }
}
