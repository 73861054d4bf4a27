/*
 * Shows one stay at a place from a member's history: a map with a marker and circle at the place,
 * the place name or nearby address, an icon, and the time range. The two static starters pack
 * their arguments into a Bundle, onCreate copies them into fields, and onCreateView picks the
 * known-place or unknown-place layout depending on whether a place name arrived. Either path draws
 * markerBitmap, which the map layer reads later when it builds the marker. Naming or renaming the
 * place opens a place picker, and a chosen name rebinds the view as a known place and is returned
 * to the host activity as its result.
 */
package com.miritec.android.map.profile_v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.map.base.MapFragment2;
import com.miritec.android.map.base.MapManager;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.places.checkin.CheckinPlacePickerActivity;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.android.shared.utils.TimeFormatter;

public class PlaceDetailFragment extends MapFragment2 {

    /**
     * Logs the page view, then starts this fragment with request code 187. PLACE_NAME is stored
     * only when it is non-empty, so a blank name reaches onCreate as null and the fragment shows
     * the unknown-place layout.
     */
    public static void startKnownPlace(FragmentActivity activity, long startTime, long endTime, LatLng location, String memberId, int profileIndex,
            String placeName) {
        Metrics.logEvent("profile_detail_page", "type", "known_place");
        Bundle arguments = new Bundle();
        if (!TextUtils.isEmpty(placeName)) {
            arguments.putString("PLACE_NAME", placeName);
        }
        arguments.putLong("START_TIME", startTime);
        arguments.putLong("END_TIME", endTime);
        arguments.putParcelable("LOCATION", location);
        arguments.putString("memberId", memberId);
        arguments.putInt("profileIndex", profileIndex);
        startForResult(activity, PlaceDetailFragment.class, arguments, 187);
    }

    /**
     * Passes no PLACE_NAME, so placeName stays null and onCreateView takes the unknown-place
     * branch that shows the two address lines.
     */
    public static void startUnknownPlace(FragmentActivity activity, long startTime, long endTime, LatLng location, String memberId, int profileIndex, String address1, String address2) {
        Metrics.logEvent("profile_detail_page", "type", "unknown_place");
        Bundle arguments = new Bundle();
        arguments.putLong("START_TIME", startTime);
        arguments.putLong("END_TIME", endTime);
        arguments.putParcelable("LOCATION", location);
        arguments.putString("ADDRESS1", address1);
        arguments.putString("ADDRESS2", address2);
        arguments.putString("memberId", memberId);
        arguments.putInt("profileIndex", profileIndex);
        startForResult(activity, PlaceDetailFragment.class, arguments, 187);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: null strings and location, zero times,
        // and profileIndex 0.
        Bundle args = getArguments();
        if (args != null) {
            this.placeLocation = args.getParcelable("LOCATION");
            this.endTime = args.getLong("END_TIME");
            this.startTime = args.getLong("START_TIME");
            this.address1 = args.getString("ADDRESS1");
            this.address2 = args.getString("ADDRESS2");
            this.placeName = args.getString("PLACE_NAME");
            this.memberId = args.getString("memberId");
            this.profileIndex = args.getInt("profileIndex");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.place_detail, null);

        MapView mapView = (MapView) rootView.findViewById(R.id.map);
        // The layer is queued from onInitialize, which reads markerBitmap and placeLocation when
        // it runs rather than when the manager is built, so it picks up the bitmap that the code
        // further down draws. The layer gets a circle radius of 100 and a camera zoom of 16.
        mapManager = new MapManager(mActivity, mapView) {

            @Override
            public void onInitialize() {
                queueLayer(new PlaceMarkerMapManager(activity, map, placeLocation, 100.0f, 16.0f, BitmapDescriptorFactory.fromBitmap(markerBitmap)));
            }
        };

        // mapManager is assigned before this call, so getMapManager already returns it while the
        // base class sets up.
        super.onCreateView(inflater, container, savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // disable the map toolbar which offers up directions and maps for the place on button tap.
                googleMap.getUiSettings().setMapToolbarEnabled(false);
            }
        });

        ImageView iconIv = (ImageView) rootView.findViewById(R.id.icon_iv);

        int iconId;
        // An empty name means an unknown place. The first line becomes the formatted "near" text
        // with address1, the icon is the grey place icon, and the edit button is hidden.
        if (TextUtils.isEmpty(placeName)) {
            ((TextView) rootView.findViewById(R.id.address1)).setText(String.format(getString(com.miritec.inapppurchase.R.string.near), address1));
            ((TextView) rootView.findViewById(R.id.address2)).setText(address2);
            iconId = R.drawable.ic_place_grey;
            rootView.findViewById(R.id.icon_bg).setBackgroundResource(R.drawable.profilev2_gray_oval_unknown_place_icon);
            rootView.findViewById(R.id.edit_button).setVisibility(View.GONE);
            // The name-this-location link appears only when the feature is on. Its picker result
            // comes back with request code 1 and is handled in onActivityResult.
            if (Features.isEnabledForActiveCircle(mActivity, "nameLocationFromHistory"))
            {
                TextView nameThisLocationTV = ((TextView)rootView.findViewById(R.id.name_this_location));
                nameThisLocationTV.setVisibility(View.VISIBLE);
                nameThisLocationTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Metrics.logEvent("name-location-history", "button-type", "name-this-location");
                        MapLocation mapLocation = new MapLocation();
                        mapLocation.setPoint(placeLocation);
                        mapLocation.setAddress(address1, address2);
                        Intent i = CheckinPlacePickerActivity.createIntentForLocation(mActivity, mapLocation, memberId);
                        startActivityForResult(i, 1);
                    }
                });
            }

            // Draws the unknown-place marker drawable into a square bitmap whose side is the
            // profilev2_marker_size dimension in pixels.
            int size = getResources().getDimensionPixelSize(R.dimen.profilev2_marker_size);
            markerBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(markerBitmap);
            Drawable markerDrawable = getResources().getDrawable(R.drawable.profilev2_marker_unknown_place);
            markerDrawable.setBounds(0, 0, markerBitmap.getWidth(), markerBitmap.getHeight());
            markerDrawable.draw(canvas);
        } else {
            // Known places take their icon from the name and draw the marker through
            // bindKnownPlace.
            iconId = getPlaceIconRes();
            bindKnownPlace(rootView, iconId);
        }

        iconIv.setImageResource(iconId);

        // Times are milliseconds, and the formatted duration is appended only from one minute up.
        // Example: a stay from 10:00 to 10:45 is 2,700,000 ms, which is at least 60,000, so the
        // range is followed by the duration in parentheses. A 30-second stay shows the range
        // alone.
        long duration = endTime - startTime;
        String durationText = TimeFormatter.formatTimeRange(startTime, endTime);
        if (duration >= 60 * 1000) {
            String formattedDuration = SupportUtils.formatDuration(mActivity, duration);
            durationText += " (" + formattedDuration + ")";
        }
        ((TextView) rootView.findViewById(R.id.event_time_tv)).setText(durationText);

        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.place_detail);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is used by both the name-this-location and the edit listeners. Only
        // RESULT_OK with a non-empty chosenPlaceName changes anything.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                data.toString();
                String chosenPlaceName = data.getStringExtra("chosenPlaceName");
                if (!TextUtils.isEmpty(chosenPlaceName)) {
                    placeName = chosenPlaceName;
                    // Rebinding hides the second address line and the name-this-location link, and
                    // may show the edit button for the new name.
                    bindKnownPlace(rootView, getPlaceIconRes());
                    // Hands the new name and profileIndex back to the caller of the host activity,
                    // so that caller can update the matching history entry.
                    Intent in = new Intent();
                    in.putExtra("historyPlaceName", placeName);
                    in.putExtra("historyEntryIndex", profileIndex);
                    mActivity.setResult(Activity.RESULT_OK, in);
                }
            }
        }
    }

    @Override
    public MapManager getMapManager() {
        return mapManager;
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    @Override
    protected void invalidateData(Intent intent) {
    }

    /**
     * Maps the name to an icon through Place.getType. An empty name, OTHER, or any type not listed
     * here gives ic_place_other. Example: a name typed as WORK gives ic_place_work.
     */
    private int getPlaceIconRes() {
        Place.Type type = Place.Type.OTHER;
        if (!TextUtils.isEmpty(placeName)) {
            type = Place.getType(getResources(), placeName);
        }

        int iconId;
        switch (type) {
            case HOME:
                iconId = R.drawable.ic_place_home;
                break;
            case WORK:
                iconId = R.drawable.ic_place_work;
                break;
            case SCHOOL:
                iconId = R.drawable.ic_place_school;
                break;
            case PLAY:
                iconId = R.drawable.ic_place_play;
                break;
            case PARK:
                iconId = R.drawable.ic_place_park;
                break;
            case SHOP:
                iconId = R.drawable.ic_place_shop;
                break;
            default:
                iconId = R.drawable.ic_place_other;
                break;
        }
        return iconId;
    }

    /**
     * Shows placeName as the only text line, hides the second address line and the name link, and
     * shows the edit button behind a feature flag. It then replaces markerBitmap with a rendering
     * of the marker layout carrying iconId.
     */
    private void bindKnownPlace(View rootView, int iconId) {
        ((TextView) rootView.findViewById(R.id.address1)).setText(placeName);
        rootView.findViewById(R.id.address2).setVisibility(View.GONE);
        rootView.findViewById(R.id.name_this_location).setVisibility(View.GONE);
        if (Features.isEnabledForActiveCircle(mActivity, "editLocationNamesFromHistory"))
        {
            TextView editButtonTV = ((TextView)rootView.findViewById(R.id.edit_button));
            editButtonTV.setVisibility(View.VISIBLE);
            editButtonTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Metrics.logEvent("name-location-history", "button-type", "edit");
                    MapLocation mapLocation = new MapLocation();
                    mapLocation.setPoint(placeLocation);
                    mapLocation.setAddress(address1, address2);
                    Intent i = CheckinPlacePickerActivity.createIntentForLocation(mActivity, mapLocation, memberId);
                    startActivityForResult(i, 1);
                }
            });
        }

        View markerView = mActivity.getLayoutInflater().inflate(R.layout.profile2_map_marker, null);
        ((ImageView) markerView.findViewById(R.id.icon_iv)).setImageResource(iconId);
        // The view is measured and laid out at its measured size before drawing, because a view
        // that was never laid out has zero size. The bitmap takes the same width and height so the
        // whole view fits.
        markerView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());


        markerBitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas mapMarkerCanvas = new Canvas(markerBitmap);
        markerView.draw(mapMarkerCanvas);
    }

    private MapManager mapManager;
    private long startTime;
    private long endTime;
    private String address1;
    private String address2;
    private String placeName;
    private LatLng placeLocation;
    private Bitmap markerBitmap;
    private View rootView;
    private String memberId;
    /**
     * Index of the history entry this page shows; it is returned as historyEntryIndex after a
     * rename.
     */
    private int profileIndex = 0;
}
