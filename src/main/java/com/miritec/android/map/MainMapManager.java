/*
 * Keeps the selected member and the last camera position in static fields shared across map
 * instances, and manages one map's overlays and map type. Selection changes are announced as local
 * broadcasts, and MainMapFragment answers them by adjusting padding. Zoom changes switch between
 * normal and hybrid maps, which a stored preference can override. Each camera change is recorded
 * so the next map can start from it.
 */
package com.miritec.android.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.map.base.MapManager;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.AvatarNameFormatter;

/**
 * Manages the layers of the main {@link GoogleMap}, its map type and the selected member.
 */
public class MainMapManager extends MapManager {
    /**
     * Static, so the selection outlives any fragment or manager. Null means no member is selected.
     */
    private static String selectedMemberId;
    /**
     * Written on every camera change and read by MainMapFragment.onCreateView when no device
     * location is known.
     */
    private static CameraPosition lastCameraPosition;

    /**
     * Does nothing, and sends no broadcast, when memberId is not in the active circle. Otherwise
     * it formats the member's avatar name, stores the id, and broadcasts the select action with
     * the member id and the fromPillar flag.
     */
    public static void selectMember(Context context, String memberId, boolean fromPillar) {
        FamilyMember member =
                CirclesManager.getInstance(context).getActiveFamilyMember(memberId);
        if (member != null) {
            AvatarNameFormatter.format(member, UserManager.getInstance(context).initialize());
            selectedMemberId = memberId;
            
            Intent intent = SharedIntents
                    .getAppIntent(context, ".MainMapManager.ACTION_SELECT_MEMBER");
            intent.putExtra(".CustomIntent.EXTRA_MEMBER_ID", memberId);
            intent.putExtra(".CustomIntent.EXTRA_FROM_PILLAR", fromPillar);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static void clearSelection(Context context) {
        // The guard means repeated clears send only one broadcast.
        if (selectedMemberId != null) {
            selectedMemberId = null;
            
            Intent intent = SharedIntents
                    .getAppIntent(context, ".MainMapManager.ACTION_CLEAR_SELECTION");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static void clearSelectionAndZoom(Context context) {
        if (selectedMemberId != null) {
            selectedMemberId = null;

            Intent intent = SharedIntents
                    .getAppIntent(context, ".MainMapManager.ACTION_CLEAR_SELECTION");
            // This extra on the broadcast is the only difference from clearSelection.
            intent.putExtra("MainMapManager.EXTRA_ZOOM_ON_FAMILY", true);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static boolean hasSelectedMember() {
        return selectedMemberId != null;
    }

    public static String getSelectedMemberId() {
        return selectedMemberId;
    }

    private FamilyOverlay mapModeHelper;
    private PlacesOverlay placesOverlay;

    private float currentZoom = -1f;
    private int currentMapType = -1;

    public MainMapManager(androidx.fragment.app.FragmentActivity activity, SupportMapFragment mapFragment) {
        super(activity, mapFragment);
    }

    public static CameraPosition getLastCameraPosition() {
        return lastCameraPosition;
    }

    /**
     * Set the mapType of the given map.  There are three possibilities:
     * <ul>
     * <li>1 - set the mode to normal map regardless of zoom</li>
     * <li>2 - set the mode to hybrid regardless of zoom</li>
     * <li>otherwise - toggle between hybrid and normal depending on the current zoom.</li>
     * </ul>
     *
     * @param mode the map mode
     */
    public void setMapType(int mode) {
        if (map == null) {
            return;
        }

        switch (mode) {
            case 1:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                return;
            case 2:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                return;
            default:
                // Zoom 16 and above gives hybrid, so a currentZoom of 15.9 stays normal.
                // currentZoom is -1 before the first camera change, so the default case starts as
                // normal.
                if (currentZoom >= 16.f) {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
        }
    }

    @Override
    public void onInitialize() {
        mapModeHelper = new FamilyOverlay(activity, map);
        placesOverlay = new PlacesOverlay(activity, map);
        // Layers are queued in this order: family, places, crime, offender, public office. The
        // first two are also kept in fields for direct calls.
        queueLayer(mapModeHelper);
        queueLayer(placesOverlay);
        queueLayer(new CrimeMapLayer(activity, map));
        queueLayer(new OffenderMapManager(activity, map));
        queueLayer(new PublicOfficeOverlay(activity, map));
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        super.onCameraChange(position);

        float myZoom = position.zoom;
        // The map type is recomputed only when the zoom changes. It is set on the map only when it
        // differs from the last type set, so panning alone never calls setMapType.
        if (myZoom != currentZoom) {
            if (currentZoom < 0.f) {
                currentZoom = myZoom;
            }

            int mapType = resolveMapType(myZoom);
            if (mapType != currentMapType && map != null) {
                map.setMapType(mapType);
                currentMapType = mapType;
            }
            currentZoom = myZoom;
        }

        // Saved on every change, including pans that leave the zoom unchanged.
        lastCameraPosition = position;
    }

    private int resolveMapType(float zoom) {
        boolean mapOptionsEnabled = Features
                .isEnabledForAnyCircle(activity, "mapOptions");
        // When mapOptions is enabled for any circle, pref_map_mode 1 forces normal and 2 forces
        // hybrid. The default 0, or any other value, falls back to the zoom rule.
        if (mapOptionsEnabled) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            int mapType = prefs.getInt("pref_map_mode", 0);
            switch (mapType) {
                case 1:
                    return GoogleMap.MAP_TYPE_NORMAL;
                case 2:
                    return GoogleMap.MAP_TYPE_HYBRID;
                default:
                    return mapTypeForZoom(zoom);
            }
        } else {
            return mapTypeForZoom(zoom);
        }
    }

    public void onMemberChanged(FamilyMember member) {
        // Member changes are ignored until the family overlay exists and has loaded.
        if (mapModeHelper != null && mapModeHelper.isLoaded()) {
            if (member != null) {
                if (!mapModeHelper.trySelectMember(member)) {
                    mapModeHelper.restoreCameraPosition();
                }
            } else {
                // With no member, the camera stays put while circleSwitched is true, and
                // zoomToNearbyFamily is not even called. Otherwise the overlay zooms to nearby
                // family, and if that returns false the saved camera is restored.
                if (MainMapFragment.circleSwitched || mapModeHelper.zoomToNearbyFamily()) {
                    //do nothing
                } else {
                    mapModeHelper.restoreCameraPosition();
                }
            }
        }
    }

    public boolean isMapReady() {
        // True only when the family overlay exists and has loaded and
        // MainMapActivity.isLocationStale returns true for this activity.
        return mapModeHelper != null && mapModeHelper.isLoaded() && MainMapActivity.isLocationStale(activity);
    }

    private int mapTypeForZoom(float zoom) {
        if (zoom >= 16.f) {
            return GoogleMap.MAP_TYPE_HYBRID;
        } else {
            return GoogleMap.MAP_TYPE_NORMAL;
        }
    }
}
