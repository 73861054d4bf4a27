/*
 * Hosts the main map screen. It creates a child SupportMapFragment with a starting camera, wraps
 * it in a MainMapManager, and keeps the map's padding, visibility and camera in step with
 * member-selection and circle broadcasts. Static builders put the member id, circle id and an
 * action string into intents; onCreate reads those extras back to select a member and, for the
 * update action, to request that member's location. updateMapForMember is the central step, run on
 * resume and on circle broadcasts. A billing manager, once set, receives the fragment's pause,
 * resume, result and destroy events.
 */
package com.miritec.android.map;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.location.InstantLocationService;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.map.base.MapFragment2;
import com.miritec.android.map.base.MapManager;
import com.miritec.android.places.PlacesSyncService;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.koko.utilities.PlayServicesUtils;

/**
 * Fragment that hosts the main map.
 * <p>
 * The arguments passed to the fragment allow one to select a family member
 * on the map.
 */
public class MainMapFragment extends MapFragment2 {
    /**
     * Static flag read by MainMapManager.onMemberChanged: while it is true and no member is
     * selected, the camera is not moved. invalidateData resets it to false on an active-circle
     * switch.
     */
    public static volatile boolean circleSwitched = false;


    /**
     * Gets an intent which will bring up the main map.
     *
     * @param context the context the intent will be bound to.
     * @return the Intent to launch the map
     */
    public static Intent getMainMapIntent(Context context) {
        return new Intent(context, MainMapActivity.class);
    }

    public static void startSelectMember(Context context, String memberId, String uid) {
        context.startActivity(buildSelectMemberIntent(context, memberId, uid));
    }

    /**
     * onCreate ignores the action when the circle id is null or empty, so uid must be non-empty
     * for the member to be selected.
     */
    public static Intent buildSelectMemberIntent(Context context, String memberId, String uid) {
        Bundle args = new Bundle();
        args.putString(".CustomIntent.EXTRA_MEMBER_ID", memberId);
        args.putString(".CustomIntent.EXTRA_CIRCLE_ID", uid);
        args.putString(".CustomIntent.EXTRA_ACTION", ".MainMapFragment.ACTION_SELECT_MEMBER");
        Intent intent = MainMapActivity.createIntent(context);
        // Embedding uid and memberId in the category keeps intents for different members or
        // circles unequal under Intent.filterEquals, which ignores extras. For example, uid "c1"
        // and member "m2" give a category ending in "c1m2".
        intent.addCategory(".MainMapFragment.ACTION_SELECT_MEMBER" + uid + memberId);
        intent.putExtras(args);
        ActivityUtils.putActiveCircleExtra(intent, uid);
        return intent;
    }

    public static PendingIntent buildSelectMemberPendingIntent(Context context, String memberId, String uid) {
        // Request code 0 is shared by every member, so PendingIntents are told apart only by the
        // per-member category. FLAG_UPDATE_CURRENT replaces the extras when the same member and
        // circle are requested again.
        return PendingIntent.getActivity(context, 0, buildSelectMemberIntent(context, memberId, uid), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent buildUpdateMemberIntent(Context context, String memberId, String uid) {
        Bundle args = new Bundle();
        args.putString(".CustomIntent.EXTRA_MEMBER_ID", memberId);
        args.putString(".CustomIntent.EXTRA_CIRCLE_ID", uid);
        args.putString(".CustomIntent.EXTRA_ACTION", ".MainMapFragment.ACTION_UPDATE_MEMBER");
        Intent intent = MainMapActivity.createIntent(context);
        intent.addCategory(".MainMapFragment.ACTION_UPDATE_MEMBER" + uid + memberId);
        intent.putExtras(args);
        return intent;
    }

    private FrameLayout mapContainer;
    private SupportMapFragment mapFragment;
    private PremiumInAppBillingManager billingManager;
    private MainMapManager mapManager;
    private boolean mapReady = false, panelLayoutDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // Arguments are applied only on first creation. After recreation, savedInstanceState is
        // non-null and the selection is not repeated.
        if (extras != null && savedInstanceState == null) {
            String action = extras.getString(".CustomIntent.EXTRA_ACTION");
            if (!TextUtils.isEmpty(action)) {
                String circleId = extras.getString(".CustomIntent.EXTRA_CIRCLE_ID");

                // A null or empty circle id skips the action entirely, even when a member id is
                // present.
                if (!TextUtils.isEmpty(circleId)) {
                    String memberId = extras.getString(".CustomIntent.EXTRA_MEMBER_ID");
                    if (action.equals(".MainMapFragment.ACTION_SELECT_MEMBER") ||
                            action.equals(".MainMapFragment.ACTION_SELECT_MEMBER_EXPANDED") ||
                            action.equals(".MainMapFragment.ACTION_UPDATE_MEMBER")) {
                        MainMapManager.selectMember(mActivity, memberId, false);
                        if (action.equals(".MainMapFragment.ACTION_UPDATE_MEMBER")) {
                            // Only the update action enqueues a fresh location request, using the
                            // circle id from the arguments.
                            InstantLocationService.enqueueGetLocation(mActivity, memberId, circleId);
                        }
                    }
                }
            }
        }
        syncPlaces();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup inflated = (ViewGroup) inflater.inflate(R.layout.main_mapv2,
                container,
                false);

        GoogleMapOptions options = new GoogleMapOptions().mapToolbarEnabled(false);
        // Starting camera is the last known device location at zoom 14, otherwise the camera
        // MainMapManager saved from an earlier map, otherwise the map's default. For example, a
        // fix at 51.5, -0.12 opens centred there at zoom 14 and ignores any saved camera.
        Location lastKnownLocation = LocationInfoCollector.getLastKnownLocation(mActivity);
        if (lastKnownLocation != null) {
            CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), 14f);
            options.camera(cameraPosition);
        } else if (MainMapManager.getLastCameraPosition() != null) {
            options.camera(MainMapManager.getLastCameraPosition());
        }

        mapFragment = SupportMapFragment.newInstance(options);
        // commit is asynchronous, so the map fragment is not yet attached when this method
        // returns. mapContainer is set later, in onAttachFragment.
        getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        mapManager = new MainMapManager(mActivity, mapFragment);

        super.onCreateView(inflater, container, savedInstanceState);

        return inflated;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment == mapFragment) {
            mapContainer = (FrameLayout) mActivity.findViewById(R.id.map_container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Counts map starts for the rate dialog and stops at 5. A stored 4 becomes 5; a stored 5
        // gives 6 here, which is not saved, so the stored value stays 5.
        int numStarts = SettingsProvider.getInt(mActivity, "rate_dialog_map_starts_count", 0);
        numStarts++;
        if (numStarts <= 5) {
            SettingsProvider.setInt(mActivity, "rate_dialog_map_starts_count", numStarts);
        }

        Metrics.trackMapStart(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMapForMember();

        if (billingManager != null) {
            billingManager.onResumeHandler();
        } else {
            // If no premium status is stored yet, initialize billing to fill the cache
            SharedPreferences dataStore = mActivity
                    .getSharedPreferences("com.miritec.android.premium.premium_status_data",
                            Context.MODE_PRIVATE);
            // A billing object is created only when premium_status is absent from these
            // preferences. The instance made here is not stored in billingManager.
            if (!dataStore.contains("premium_status")) {
                Circle activeCircle = CirclesManager.getInstance(mActivity).getActiveCircle();
                new PremiumInAppBillingManager(this, activeCircle)
                        .initForCache();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getMapManager returns null from here until onCreateView runs again. updateMapForMember
        // dereferences mapManager, so it must only run while the view exists.
        mapManager = null;
    }

    @Override
    public MapManager getMapManager() {
        return mapManager;
    }

    private void updateMapForMember() {
        boolean newMapReady = mapManager.isMapReady();
        // playSplash means the map is ready and either was not ready before or this is the first
        // call. killSplash means it is not ready and either was ready or this is the first call.
        // Trace: a first resume before the overlay loads gives killSplash; a broadcast after
        // loading gives playSplash and moves the camera; later calls while ready give neither.
        boolean playSplash = newMapReady && (!mapReady || !panelLayoutDone);
        boolean killSplash = !newMapReady && (mapReady || !panelLayoutDone);

        if (playSplash) {
            String memberId = MainMapManager.getSelectedMemberId();
            FamilyMember member = null;

            if (!TextUtils.isEmpty(memberId)) {
                member = mCirclesManager
                        .getActiveCircle().getFamilyMember(memberId);
            }
            // A stale or empty selection is cleared, which broadcasts only if an id was set. The
            // camera then follows the no-member path in onMemberChanged.
            if (member == null) {
                MainMapManager.clearSelection(mActivity);
            }

            updateMapPadding();
            mapManager.onMemberChanged(member);
            mapReady = true;
        } else if (killSplash) {
            mapReady = false;
        }

        panelLayoutDone = true;
        updateMapVisibility();
    }

    private void updateMapVisibility() {
        if (mapContainer != null) {
            int error = PlayServicesUtils.getPlayServicesStatus(mActivity);
            // The map is visible only when the Play services status is 0. Any other status uses
            // INVISIBLE, which hides the map but keeps its layout space.
            mapContainer.setVisibility(error == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateMapPadding() {
        if (mapManager != null) {
            int bottomPadding;

            // Bottom padding matches whichever panel covers the map: the profile panel height
            // while a member is selected, the pillar panel height otherwise.
            if (MainMapManager.hasSelectedMember()) {
                bottomPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.grape_profile_panel_height);
            } else {
                bottomPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.grape_pillar_panel_height);
            }

            mapManager.setPadding(0, 0, 0, bottomPadding);
        }
    }

    @Override
    protected void invalidateData(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
                // circleSwitched is cleared before updateMapForMember, so a no-member update can
                // zoom the camera for the new circle. Places are then synced for the newly active
                // circle.
                circleSwitched = false;
                updateMapForMember();
                syncPlaces();
            } else if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED") ||
                    action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE") ||
                    action.endsWith(".FamilyOverlay.ACTION_LOADED")) {
                if (action.endsWith(".FamilyOverlay.ACTION_LOADED")) {
                    Life360Application app = (Life360Application) mActivity.getApplication();
                    // Every FamilyOverlay load reports all shown on the launch timer, not just the first.
                    app.getLaunchTimer().reportAllShown();
                }
                updateMapForMember();
            } else if (
                    action.endsWith(".MainMapManager.ACTION_SELECT_MEMBER") ||
                            action.endsWith(".MainMapManager.ACTION_CLEAR_SELECTION")
                    ) {
                updateMapPadding();
            }
        }
    }

    @Override
    protected void invalidateGlobalData(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED")) {
                updateMapForMember();
            }
        }
    }

    private void syncPlaces() {
        PlacesSyncService.enqueueSyncAlerts(mActivity, CirclesManager.getInstance(mActivity).getActiveCircleId(), false);
    }

    @Override
    protected String[] getActionListenerList() {
        // Suffixes that invalidateData checks with endsWith; an action added here has no effect
        // unless a matching branch exists there.
        return new String[]{
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED",
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE",
                ".FamilyOverlay.ACTION_LOADED",
                ".MainMapManager.ACTION_SELECT_MEMBER",
                ".MainMapManager.ACTION_CLEAR_SELECTION"
        };
    }

    @Override
    protected String[] getGlobalActionListenerList() {
        return new String[]{
                ".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED"
        };
    }

    //--------------------------------------------------
    // Premium
    public void setBillingManager(PremiumInAppBillingManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (billingManager != null) {
            billingManager.onPauseHandler();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(resultCode, requestCode, data);
        if (billingManager != null) {
            billingManager.onActivityResultHandler(requestCode, resultCode, data);
        }
    }

    public SupportMapFragment getMapFragment() {
        return mapFragment;
    }

}
