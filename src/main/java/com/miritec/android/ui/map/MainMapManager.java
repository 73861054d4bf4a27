/*
 * Drives the main map's content and a static selected-member state shared by every map screen.
 * loadOverlays builds the family, places, reminders and other overlays; camera moves swap the map
 * type at zoom 16 and store the position in a static field that the next map view starts from.
 * selectMember and clearSelection update the static selection and broadcast a package-prefixed
 * action so listening screens can adjust. isShowable combines sync freshness, offline mode and
 * whether the family overlay has loaded.
 */
package com.miritec.android.ui.map;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.map.base.MapManager;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.FeatureSupportUtils;
import com.miritec.android.utils.TimeFormatter;

public class MainMapManager extends MapManager
{
    public static final String ACTION_SELECT_MEMBER = ".MainMapManager.ACTION_SELECT_MEMBER";
    public static final String ACTION_CLEAR_SELECTION = ".MainMapManager.ACTION_CLEAR_SELECTION";
    private static final String METRIC_KEY_LAST_UPDATED = "last_updated";

    public static CameraPosition sLastCameraPosition;

    private float mCurZoomLevel = -1f;
    private FamilyOverlay mFamilyOverlay;
    private PlacesOverlay mPlacesOverlay;
    private RemindersOverlay mRemindersOverlay;
    private PerfectCircleOverlay mPerfectCircleOverlay;

    /**
     * Static, so the selection outlives any one manager or fragment and is read by MainMapFragment
     * without an instance.
     */
    private static String sSelectedMemberId;

    private static void recordMetric(Context context, String memberId)
    {
        // -1 is sent when no member id is given or the store has no such member.
        long lastAge = -1;
        if (!TextUtils.isEmpty(memberId))
        {
            FamilyMember member = CircleStore.getInstance(context).getMember(memberId);
            if (member != null)
            {
                lastAge = TimeFormatter.timeSince(member.getLastLocationUpdate());
            }
        }

        Analytics.trackEvent("mini-profile", METRIC_KEY_LAST_UPDATED, lastAge);
    }

    public static void selectMember(Context context, String memberId)
    {
        // Reselecting the same member does nothing, and a blocked user cannot select anyone, so
        // the metric and broadcast fire only on a real change.
        if (!TextUtils.equals(memberId, sSelectedMemberId) && !UserManager.getInstance(context).isBlocked())
        {
            recordMetric(context, memberId);
            sSelectedMemberId = memberId;
            // The package name prefix matches the suffix checks in MainMapFragment.invalidateData.
            Intent intent = new Intent(context.getPackageName() + ACTION_SELECT_MEMBER);
            intent.putExtra(".CustomIntent.EXTRA_MEMBER_ID", memberId);
            context.sendBroadcast(intent);
        }
    }

    public static void clearSelection(Context context)
    {
        // The broadcast fires only if something was selected, so repeated clears stay quiet.
        if (sSelectedMemberId != null)
        {
            sSelectedMemberId = null;
            Intent intent = new Intent(context.getPackageName() + ACTION_CLEAR_SELECTION);
            context.sendBroadcast(intent);
        }
    }

    public static boolean isMemberSelected()
    {
        return sSelectedMemberId != null;
    }

    public static String getSelectedMemberId()
    {
        return sSelectedMemberId;
    }

    public MainMapManager(FragmentActivity activity, MapView mapView)
    {
        super(activity, mapView);
    }

    @Override
    public void loadOverlays()
    {
        // The first four overlays are kept in fields for later use; the crime, sex offender and
        // public office overlays are only registered with the base manager.
        mFamilyOverlay = new FamilyOverlay(mActivity, mMap);
        mPlacesOverlay = new PlacesOverlay(mActivity, mMap);
        mRemindersOverlay = new RemindersOverlay(mActivity, mMap);
        mPerfectCircleOverlay = new PerfectCircleOverlay(mActivity, mMap);
        addOverlay(mFamilyOverlay);
        addOverlay(mPlacesOverlay);
        addOverlay(mRemindersOverlay);
        addOverlay(mPerfectCircleOverlay);

        CrimeOverlay crimeOverlay = new CrimeOverlay(mActivity, mMap);
        addOverlay(crimeOverlay);

        SexOffenderOverlay sexOffenderOverlay = new SexOffenderOverlay(mActivity, mMap);
        addOverlay(sexOffenderOverlay);

        PublicOfficeOverlay publicOfficeOverlay = new PublicOfficeOverlay(mActivity, mMap);
        addOverlay(publicOfficeOverlay);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        super.onCameraChange(cameraPosition);

        float newZoom = cameraPosition.zoom;
        // A negative level means no camera event yet, so the first one seeds the level and cannot
        // trigger a type change.
        if (mCurZoomLevel < 0)
        {
            mCurZoomLevel = newZoom;
        }
        // Only a crossing of zoom 16 changes the type: going from 15 to 16.5 switches to hybrid
        // unless FeatureSupportUtils.isSupported() is true, and from 17 to 15 back to normal, with
        // no such check on the way out.
        if (newZoom >= 16 && mCurZoomLevel < 16 && !FeatureSupportUtils.isSupported())
        {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        else if (newZoom < 16 && mCurZoomLevel >= 16)
        {
            // If previously zoomed in but now user zoomed out then change the map type to normal
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        mCurZoomLevel = newZoom;

        sLastCameraPosition = cameraPosition;
    }

    public void doOnMapVisible(FamilyMember member)
    {
        // Until the family overlay has loaded there is nothing to zoom to, so the call is dropped;
        // member may be null.
        if (mFamilyOverlay != null && mFamilyOverlay.hasLoaded())
        {
            mFamilyOverlay.setZoomLevel(member, !MainMapActivity.isVisible);
        }
    }

    public boolean isShowable()
    {
        return isShowable(mActivity, mFamilyOverlay != null && mFamilyOverlay.hasLoaded());
    }

    public static boolean isShowable(Context context, boolean overlayLoaded)
    {
        CircleStore store = CircleStore.getInstance(context);
        long now = System.currentTimeMillis();
        // data counts as fresh for five minutes
        return (store.getLastSyncTime() >= now - 300000L || store.isOffline()) && overlayLoaded;
    }
}
