/*
 * Keeps one demo member marker on the map, placed a fixed offset north and west of a reference
 * point. That point is the camera center at construction, then the current member's location
 * whenever the active circle switches or updates or the family overlay finishes loading. The
 * marker starts hidden and is shown only while demo mode is enabled. Tapping it clears the map
 * selection, logs an event and opens the demo dialog.
 */
package com.miritec.android.ui.map;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.demo.MapDemoModeHelper;
import com.miritec.android.ui.map.base.BaseMapOverlay;
import com.miritec.android.utils.Analytics;

public class PerfectCircleOverlay extends BaseMapOverlay implements GoogleMap.OnMarkerClickListener
{
    private boolean mIsVisible;
    private Marker mDemoMember;

    /**
     * Offsets in degrees: the latitude offset is added and the longitude offset subtracted.
     * Example: a center of (40.0, -74.0) puts the marker at (40.007, -74.006).
     */
    private static final double DELTA_LATITUDE = 0.007;
    private static final double DELTA_LONGITUDE = 0.006;

    public PerfectCircleOverlay(FragmentActivity activity,
                                GoogleMap map)
    {
        super(activity, map);

        // create map marker pin
        MarkerOptions options = new MarkerOptions();
        // Anchors the icon at its bottom center, so that point sits on the marker position.
        options.anchor(0.5F, 1.0F);
        LatLng center = map.getCameraPosition().target;
        LatLng position = new LatLng(center.latitude + DELTA_LATITUDE, center.longitude - DELTA_LONGITUDE);
        options.position(position);
        // Starts hidden; invalidateData sets visibility once a member location is known.
        mIsVisible = false;
        options.visible(mIsVisible);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.yeti_ice));
        mDemoMember = mMap.addMarker(options);
    }

    @Override
    public boolean onInfoWindowClick(Marker marker)
    {
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        return null;
    }

    @Override
    protected String[] getActionListenerList()
    {
        return mActionListenerList;
    }

    /**
     * invalidateData matches each entry with endsWith, so any prefix before these suffixes is
     * accepted.
     */
    private static final String[] mActionListenerList =
    {
        ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
        ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED",
        ".FamilyOverlay.ACTION_LOADED"
    };

    @Override
    protected void invalidateData(Intent intent)
    {
        String action = intent.getAction();
        if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")
                || action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED")
                || action.endsWith(".FamilyOverlay.ACTION_LOADED"))
        {
            FamilyMember member = CircleStore.getInstance(mActivity).getCurrentMember();
            // Without a current member location, neither the position nor the visibility changes.
            if (member != null && member.getLatLng() != null)
            {
                LatLng newCenter = member.getLatLng();
                LatLng position = new LatLng(newCenter.latitude + DELTA_LATITUDE,
                                             newCenter.longitude - DELTA_LONGITUDE);
                mDemoMember.setPosition(position);

                setVisibility(MapDemoModeHelper.isDemoEnabled(mActivity));
            }
        }
    }

    @Override
    public void onMapClick(LatLng arg0)
    {
        // Nothing to do here
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        boolean result = false;
        // Only taps on the demo marker are consumed; returning false for any other marker leaves
        // the event unhandled here.
        if (marker.getId().equals(mDemoMember.getId()))
        {
            Context context = mActivity.getApplicationContext();

            MainMapManager.clearSelection(context);

            Analytics.trackEvent("pcd_tapped");

            MapDemoModeHelper.showDemoDialog(context, mActivity.getSupportFragmentManager());
            result = true;
        }
        return result;
    }

    @Override
    public void onCameraChange(CameraPosition arg0)
    {
        // Nothing to do here
    }

    /**
     * Calls setVisible on the marker only when the state actually changes.
     */
    private void setVisibility(boolean visible)
    {
        if (mIsVisible != visible)
        {
            mIsVisible = visible;
            mDemoMember.setVisible(mIsVisible);
        }
    }
}
