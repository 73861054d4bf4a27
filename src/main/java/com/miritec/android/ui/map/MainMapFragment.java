/*
 * Shows the main map screen: it hosts a map view, decides when the map may replace the progress
 * overlay, and builds the intents that reopen the screen with a member selected, a location update
 * requested or an invite dialog shown. onCreateView creates the map view and a MainMapManager, and
 * tryShowMap later checks that manager's readiness on resume and on circle broadcasts. The
 * selected member lives in MainMapManager's static state, so the fragment reads it there to choose
 * bottom padding and the member to zoom to. An action carried in the arguments runs once in
 * onCreate, only on a first creation.
 */
package com.miritec.android.ui.map;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.settings.BaseSettingsProvider;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.location.LocationDispatch;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.places.PlacesSyncService;
import com.miritec.android.services.InstantLocationService;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.shared.base.LauncherActivity;
import com.miritec.android.ui.family.InviteDialogLauncher;
import com.miritec.android.ui.map.base.L360MapFragment;
import com.miritec.android.ui.map.base.MapManager;
import com.miritec.android.utils.Analytics;

public class MainMapFragment extends L360MapFragment
{
    public static final String ACTION_SELECT_MEMBER = ".MainMapFragment.ACTION_SELECT_MEMBER";
    public static final String ACTION_SELECT_MEMBER_EXPANDED = ".MainMapFragment.ACTION_SELECT_MEMBER_EXPANDED";
    public static final String ACTION_UPDATE_MEMBER = ".MainMapFragment.ACTION_UPDATE_MEMBER";
    public static final String ACTION_SET_CIRCLE = ".MainMapFragment.ACTION_SET_CIRCLE";
    public static final String ACTION_RESEND_INVITE = ".MainMapFragement.RESEND_INVITE";

    private MapView mMapView;
    private boolean mIsMapShowing = false;
    private boolean mTriedToShow = false;
    private View mProgressOverlay;

    private MainMapManager mMainMapManager;

    public static Intent getIntent(Context context)
    {
        return new Intent(context, MainMapActivity.class);
    }

    /**
     * Each intent builder puts the member, the circle and an action under the same three extra
     * keys that onCreate reads back from the arguments.
     */
    public static Intent getResendInviteIntent(Context context, String memberId, String circleId)
    {
        Bundle extras = new Bundle();
        extras.putString(".CustomIntent.EXTRA_MEMBER_ID", memberId);
        extras.putString(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        extras.putString(".CustomIntent.EXTRA_ACTION", ACTION_RESEND_INVITE);

        Intent intent = MainMapActivity.createIntent(context);
        // Extras are ignored when intents are compared but categories are not, so a category made
        // from action, circle id and member id keeps intents for different members distinct rather
        // than merged into one PendingIntent.
        intent.addCategory(ACTION_RESEND_INVITE + circleId + memberId);
        intent.putExtras(extras);

        return intent;
    }

    public static Intent getSelectMemberIntent(Context context, String memberId, String circleId)
    {
        Bundle extras = new Bundle();
        extras.putString(".CustomIntent.EXTRA_MEMBER_ID", memberId);
        extras.putString(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        extras.putString(".CustomIntent.EXTRA_ACTION", ACTION_SELECT_MEMBER);

        Intent intent = MainMapActivity.createIntent(context);
        intent.addCategory(ACTION_SELECT_MEMBER + circleId + memberId);
        intent.putExtras(extras);

        return intent;
    }

    public static PendingIntent getSelectMemberPendingIntent(Context context, String memberId, String circleId)
    {
        Intent intent = getSelectMemberIntent(context, memberId, circleId);
        // Request code 0 is shared, so the category alone separates members; FLAG_UPDATE_CURRENT
        // reuses an existing PendingIntent for the same member and circle and replaces its extras.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent getSelectMemberExpandedIntent(Context context, String memberId, String circleId)
    {
        Bundle extras = new Bundle();
        extras.putString(".CustomIntent.EXTRA_MEMBER_ID", memberId);
        extras.putString(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        extras.putString(".CustomIntent.EXTRA_ACTION", ACTION_SELECT_MEMBER_EXPANDED);

        Intent intent = MainMapActivity.createIntent(context);
        intent.addCategory(ACTION_SELECT_MEMBER_EXPANDED + circleId + memberId);
        intent.putExtras(extras);

        return intent;
    }

    public static Intent getSelectMemberAndStartUpdateIntent(Context context, String memberId, String circleId)
    {
        Bundle extras = new Bundle();
        extras.putString(".CustomIntent.EXTRA_MEMBER_ID", memberId);
        extras.putString(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        extras.putString(".CustomIntent.EXTRA_ACTION", ACTION_UPDATE_MEMBER);

        Intent intent = MainMapActivity.createIntent(context);
        intent.addCategory(ACTION_UPDATE_MEMBER + circleId + memberId);
        intent.putExtras(extras);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A non-null savedInstanceState means the fragment is being recreated, so skipping the
        // action then keeps a selection, location request or invite dialog from running twice.
        if (args != null && savedInstanceState == null)
        {
            String action = args.getString(".CustomIntent.EXTRA_ACTION");
            if (!TextUtils.isEmpty(action))
            {
                String circleId = args.getString(".CustomIntent.EXTRA_CIRCLE_ID");
                // Every action needs a circle id; without one the extras are ignored and no circle
                // is selected.
                if (!TextUtils.isEmpty(circleId))
                {
                    String memberId = args.getString(".CustomIntent.EXTRA_MEMBER_ID");
                    if (action.equals(ACTION_SELECT_MEMBER) || action.equals(ACTION_SELECT_MEMBER_EXPANDED) || action.equals(ACTION_UPDATE_MEMBER))
                    {
                        // Selecting first and then requesting a location makes the update action
                        // also show the member it refreshes.
                        MainMapManager.selectMember(mActivity, memberId);
                        if (action.equals(ACTION_UPDATE_MEMBER))
                        {
                            InstantLocationService.requestLocation(mActivity, memberId, circleId);
                        }
                    }
                    else if (action.equals(ACTION_RESEND_INVITE))
                    {
                        InviteDialogLauncher.show(mActivity.getSupportFragmentManager(), circleId, memberId);
                    }
                    if (!TextUtils.isEmpty(circleId))
                    {
                        // The active circle is switched for any action with a circle id, including
                        // the invite action.
                        mCirclesManager.selectCircle(circleId);
                    }
                }
            }
        }

        // sync place alert settings on map load
        syncPlaceAlertSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The progress overlay belongs to the activity layout, not this fragment, so it is found
        // through the activity.
        mProgressOverlay = mActivity.findViewById(R.id.progress_overlay);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.main_mapv2, container, false);
        GoogleMapOptions options = new GoogleMapOptions().mapToolbarEnabled(false);
        // sLastCameraPosition is static and set on every camera move, so a new map view reopens
        // where the last one stopped; only when none exists does it start at the last known
        // location at zoom 4, and with no location either the map's own default camera is used.
        if (MainMapManager.sLastCameraPosition == null)
        {
            Location loc = LocationDispatch.getLastLocation(mActivity);
            if (loc != null)
            {
                CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 4);
                options.camera(camera);
            }
        }
        else
        {
            options.camera(MainMapManager.sLastCameraPosition);
        }
        mMapView = new MapView(mActivity, options);
        FrameLayout container2 = (FrameLayout) root.findViewById(R.id.map_container);
        // Index 0 puts the map under the container's other children, since a FrameLayout draws
        // later children on top.
        container2.addView(mMapView, 0);
        // The manager is assigned before the base onCreateView runs, so getManager() already
        // returns it if the base class asks.
        mMainMapManager = new MainMapManager(mActivity, mMapView);
        super.onCreateView(inflater, container, savedInstanceState);

        return root;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        int mapStarts = BaseSettingsProvider.getIntSetting(mActivity, "rate_dialog_map_starts_count", 0);
        // The stored count stops at 5: once it reads 5, the increment gives 6, which fails the
        // test and is not saved.
        if (++mapStarts <= 5)
        {
            BaseSettingsProvider.setIntSetting(mActivity, "rate_dialog_map_starts_count", mapStarts);
        }

        Analytics.startSession(mActivity);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Analytics.trackEvent("Main");
        Analytics.trackEvent("map-tab-enter");

        tryShowMap();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        mMainMapManager = null;
        mIsMapShowing = false;
        mTriedToShow = false;
    }

    @Override
    public MapManager getManager()
    {
        return mMainMapManager;
    }

    /**
     * Changes the overlay only on a state change or on the first try after a view is made. First
     * call with data not ready: doHide is true and the overlay shows. Later calls while still not
     * ready and not showing: both flags false, nothing happens. When ready: doShow is true once,
     * then false while the map stays showing. Map showing and data goes stale: doHide hides it
     * again.
     */
    private void tryShowMap()
    {
        boolean isShowable = mMainMapManager.isShowable();

        boolean doShow = false;

        doShow = isShowable && (!mIsMapShowing || !mTriedToShow);

        boolean doHide = false;
        doHide = !isShowable && (mIsMapShowing || !mTriedToShow);

        if (doShow)
        {
            String selectedMemberId = MainMapManager.getSelectedMemberId();
            FamilyMember selectedMember = null;
            // A stored selection is kept only if that member is in the active circle; otherwise it
            // is cleared so padding and zoom match the map.
            if (!TextUtils.isEmpty(selectedMemberId))
            {
                selectedMember = mCirclesManager.getActiveCircle().getFamilyMember(selectedMemberId);
            }
            else
            {
                selectedMember = null;
            }

            if (selectedMember == null)
            {
                MainMapManager.clearSelection(mActivity);
            }

            // Padding is set after a possible clearSelection so it uses the panel height for the
            // final selection state.
            invalidateMapPadding();

            mMainMapManager.doOnMapVisible(selectedMember);

            mIsMapShowing = true;
            mProgressOverlay.setVisibility(View.GONE);

            if (LauncherActivity.sLaunchStartTime != -1)
            {
                // Example: a launch stamp 2500 ms before now is reported as 2.5 seconds.
                float launchTime = (float) (System.currentTimeMillis() - LauncherActivity.sLaunchStartTime) / 1000.0f;
                Analytics.trackEvent("map-load-time", launchTime);

                // reset the time since we have already posted an event and we don't
                // want to post another one
                LauncherActivity.sLaunchStartTime = -1;
            }
        }
        else if (doHide)
        {
            mIsMapShowing = false;
            mProgressOverlay.setVisibility(View.VISIBLE);
        }

        mTriedToShow = true;
    }

    private void invalidateMapPadding()
    {
        if (mMainMapManager != null)
        {
            // A blocked user gets padding of screen height minus the block dimension, leaving only
            // a strip of that height for the map; e.g. a 1920 px screen and a 400 px dimension
            // give 1520 px padding.
            boolean isExpired = UserManager.getInstance(mActivity).isBlocked();
            int bottomPadding = 0;
            if (isExpired)
            {
                Point size = new Point();
                mActivity.getWindowManager().getDefaultDisplay().getSize(size);
                bottomPadding = size.y - getResources().getDimensionPixelSize(R.dimen.grape_block_until_active_map_height);
            }
            else if (MainMapManager.isMemberSelected())
            {
                bottomPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.grape_profile_panel_height);
            }
            else
            {
                bottomPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.grape_pillar_panel_height);
            }
            mMainMapManager.setPadding(0, 0, 0, bottomPadding);
        }
    }

    @Override
    protected void invalidateData(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH"))
            {
                // A circle switch can change which member is valid and which places apply, so it
                // reruns the show check and the place sync.
                tryShowMap();
                syncPlaceAlertSettings();
            }
            else if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED") || action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED") || action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE") || action.endsWith(".FamilyOverlay.ACTION_LOADED"))
            {
                tryShowMap();
            }
            else if (action.endsWith(MainMapManager.ACTION_SELECT_MEMBER) || action.endsWith(MainMapManager.ACTION_CLEAR_SELECTION))
            {
                // Selection broadcasts only change which bottom panel is open, so just the padding
                // is recomputed.
                invalidateMapPadding();
            }
        }
    }

    private void syncPlaceAlertSettings()
    {
        PlacesSyncService.sync(mActivity, CircleStore.getInstance(mActivity).getActiveCircleId(), false);
    }

    @Override
    protected String[] getActionListenerList()
    {
        // These are the broadcast suffixes that invalidateData handles.
        return new String[] {
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED",
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE",
                ".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED",
                ".FamilyOverlay.ACTION_LOADED",
                MainMapManager.ACTION_SELECT_MEMBER,
                MainMapManager.ACTION_CLEAR_SELECTION
        };
    }
}
