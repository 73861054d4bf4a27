package com.miritec.android.shared.views;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.utils360.error_handling.Preconditions;

/**
 * Class that contains google maps, and handles setting up a sensible zoom level, and any padding offsets.
 * Note that this implementation does not include avatars, although MapViewLiteWithAvatar is a good example
 * of how to add it.
 */
public class MapViewLite extends MapView implements OnMapReadyCallback {
    /**
     * Upper limit on the zoom, so a small accuracy radius does not zoom in further than this.
     */
    private int MAX_ZOOM = 16;

    /**
     * Leaves a 10% margin around the accuracy circle.
     */
    private float PADDING_FACTOR = 1.1f;

    protected Location location;

    protected GoogleMap googleMap;

    protected float distanceOffset;
    protected float headingOffset;

    private int mapWidth = 0;
    private int mapHeight = 0;

    public MapViewLite(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(false);
        // MapView needs its lifecycle calls forwarded; there is no saved state here, so null is
        // passed.
        onCreate(null);
        getMapAsync(this);
    }

    /**
     * Specify the location to show on the map.
     */
    public void setLocation(Location location) {
        Preconditions.checkNotNull(location);
        // Redraws only when isLocationChanged reports a change from the stored location.
        if (LocationInfoCollector.isLocationChanged(this.location, location)) {
            this.location = location;
            reDraw();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in either width or height stores the new size and redraws.
        if (w != oldw || h != oldh) {
            mapWidth = w;
            mapHeight = h;
            reDraw();
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        reDraw();
    }

    /**
     * Does not redraw by itself; the offset takes effect on the next reDraw.
     */
    public void setCameraOffset(float distanceOffset, float headingOffset) {
        this.distanceOffset = distanceOffset;
        this.headingOffset = headingOffset;
    }

    /**
     * Needs the map, a location and a non-zero size. Each of the three triggers calls this, so
     * they can arrive in any order.
     */
    protected void reDraw() {
        if (googleMap == null) {
            return;
        }

        if (location == null || mapWidth == 0 || mapHeight == 0) {
            return;
        }

        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Removes all earlier circles and markers, including those a subclass added, before
        // drawing again.
        googleMap.clear();

        //Draw the accuracy marker circle
        CircleOptions opt = new CircleOptions();
        opt.center(latLng);
        opt.radius(location.getAccuracy());
        opt.fillColor(getResources().getColor(R.color.grape_primary_25_transp));
        opt.strokeWidth(0);

        googleMap.addCircle(opt);

        //Draw the circle that represents the actual location
        int circleSizePx = AppUtils.dpToPx(getContext(), 4);
        opt = new CircleOptions();
        opt.center(latLng);
        opt.radius(circleSizePx);
        opt.fillColor(getResources().getColor(com.miritec.inapppurchase.R.color.grape_primary));
        opt.strokeWidth(AppUtils.dpToPx(getContext(), 2));
        opt.strokeColor(getResources().getColor(R.color.neutral_000));

        googleMap.addCircle(opt);

        LatLng selectedLatLng = latLng;
        // A zero distance keeps the camera on the location itself.
        if (distanceOffset != 0) {
            selectedLatLng = UnitConverter.offsetLocation(latLng, distanceOffset, headingOffset);
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(selectedLatLng, computeZoomLevel());

        googleMap.moveCamera(cameraUpdate);
    }

    /**
     * Computes the google maps zoom level to show for this location and screen size.
     *
     * @return google map zoom level value
     */
    private int computeZoomLevel() {
        Preconditions.checkArgument(mapWidth != 0 && mapHeight != 0);
        Preconditions.checkNotNull(location);

        // go from screen size to google maps size value
        int mapSize = getResources().getDisplayMetrics().densityDpi > 240 ? 512 : 256;

        // Map width in tiles, for example 1080 / 512 = 2.11.
        float tileWidth = mapWidth * 1.0f / mapSize;

        // Earth's circumference at the equator
        float earthCircumference = 40075016.16f;

        // share of the earth's circumference covered by the padded accuracy circle, scaled by the aspect ratio
        double metersPerPixel = location.getAccuracy() * 2f * PADDING_FACTOR * (mapWidth * 1.0f / mapHeight)
                / earthCircumference;

        int zoomLevel = MAX_ZOOM;

        // log2 of tiles over the circle's share of the earth. With 50 m accuracy on a 1080 by 540
        // map: 220 / 40075016 ≈ 5.49e-6, 2.11 / 5.49e-6 ≈ 384,000, log2 ≈ 18.55, floor 18, capped
        // to 16. Zero accuracy gives infinity, which the int cast turns into Integer.MAX_VALUE, so
        // MAX_ZOOM applies.
        double calcZoom = Math.abs(Math.floor(Math.log(tileWidth / metersPerPixel) / Math.log(2)));
        zoomLevel = Math.min(zoomLevel, (int) calcZoom);

        return zoomLevel;
    }
}
